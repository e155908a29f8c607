/*
 * Save action contract: availability check, the save, and adding its menu item.
 */
package com.jalnelix.android.wdb.talk.ui.event.action;

/**
 * 保存
 */
public interface Save {
    boolean enableSave();

    void save();

    void addSaveMenuItem();
}
