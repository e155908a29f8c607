/*
 * Runtime field annotation that names the downstream content class a field maps to, so it can be
 * read by reflection while the app runs.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ToMessageContent {
    Class<? extends DownStreamLinkMessageContent> getMessageDetail();
}
