package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;

/**
 * Serializable type and value pair with a visibility flag that starts false.
 */
public class RecentDialogBean implements Serializable {

    public int type;

    public String value;

    public boolean isShow = false;

    public RecentDialogBean(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
