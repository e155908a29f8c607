package com.qualator.android.lib.navcpt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the router's page-authorization marker (not served by any registry): marks an
 * activity as a page that needs a signed-in user. It only marks; nothing here checks it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NavAuth {
}
