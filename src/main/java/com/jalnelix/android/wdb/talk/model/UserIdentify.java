/*
 * Group roles mapped to the integer codes that GroupState stores in identify and compares against.
 */
package com.jalnelix.android.wdb.talk.model;

public enum UserIdentify {
    GROUP_OWNER(9999),
    ADMIN(5000),
    NORMAL(0);

    int code;

    UserIdentify(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
