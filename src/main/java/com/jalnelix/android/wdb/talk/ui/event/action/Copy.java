/*
 * Copy action contract: availability check, the copy, and adding its menu item.
 */
package com.jalnelix.android.wdb.talk.ui.event.action;

/**
 * 复制
 */
public interface Copy {
    boolean enableCopy();

    void copy();

    void addCopyMenuItem();
}
