/*
 * Recall action contract: whether recall is allowed, and performing it.
 */
package com.jalnelix.android.wdb.talk.ui.event.action;

public interface ReCall {

    boolean enableRecall();

    void recall();
}
