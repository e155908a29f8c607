/*
 * Holds an action label string with an integer type code; three type constants and, in a
 * source-only annotation, two fixed label strings.
 */
package com.jalnelix.android.wdb.talk.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BottomAction {
    public String action;
    public int type;


    public static final int ACTION_SHOW = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_TITLE = 3;

    public BottomAction(String action, int type) {
        this.action = action;
        this.type = type;
    }

    /**
     * Source retention keeps the annotation out of class files, but its string fields still work
     * as compile-time constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public
    @interface Action {
        String RECALL = "撤回";
        String RECALL_AND_BAND = "撤回并同时禁言7天";
    }
}
