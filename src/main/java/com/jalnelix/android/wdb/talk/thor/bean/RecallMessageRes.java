/*
 * Serializable recall response: whether the message was recalled, whether it can be re-edited, and
 * who recalled it.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class RecallMessageRes implements Serializable {
    public RecallInfoBean recallInfo;

    public static class RecallInfoBean implements Serializable {

        public int canReedit;
        public int hasRecall;
        public String recallerId;
        public String recallerName;
    }
}
