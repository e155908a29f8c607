package com.jalnelix.android.lib.protocol.thor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the outside API client's method annotation (not served by any registry): names the
 * server API a service method calls. ThorManager's proxy reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ThorApi {
    String name();

    String scope();

    String version();
}
