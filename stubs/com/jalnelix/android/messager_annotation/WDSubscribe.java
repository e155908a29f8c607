package com.jalnelix.android.messager_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the platform event bus's subscriber annotation (not served by any registry): marks
 * a method that receives the event named by route. Delivery goes through the subscriber index
 * (MessagerBundleSubscriberCenter), which lists such methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WDSubscribe {
    String route();
}
