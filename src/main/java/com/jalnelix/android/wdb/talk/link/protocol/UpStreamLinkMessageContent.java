/*
 * Base of outgoing payloads, filled from a source object by assign, which reports whether it
 * succeeded.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

public abstract class UpStreamLinkMessageContent implements LinkMessageContent {
    public abstract boolean assign(Object object);
}
