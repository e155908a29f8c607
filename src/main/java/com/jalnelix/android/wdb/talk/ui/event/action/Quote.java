/*
 * Quote action contract: whether quoting is allowed, and performing it.
 */
package com.jalnelix.android.wdb.talk.ui.event.action;

/**
 * 引用消息
 */
public interface Quote {

    boolean enableQuote();

    void quote();
}
