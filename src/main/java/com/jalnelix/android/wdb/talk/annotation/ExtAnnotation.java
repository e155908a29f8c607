/*
 * Marks a class with an integer id that can be read back through reflection at runtime.
 */
package com.jalnelix.android.wdb.talk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExtAnnotation {

    int id();
}
