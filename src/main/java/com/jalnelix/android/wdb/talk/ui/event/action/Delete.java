/*
 * Delete action contract: an availability check and the delete itself.
 */
package com.jalnelix.android.wdb.talk.ui.event.action;

/**
 * 删除
 */
public interface Delete {
    boolean enableDelete();

    void delete();
}
