package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;

/**
 * Serializable pair of history request sizes: a per-page count and a one-time total count.
 */
public class TalkConfigBean implements Serializable {


    /**
     * 聊天历史记录每页请求数量
     */
    public int historyPageLimit;

    /**
     * 聊天历史一次性请求数量
     */
    public int historyAllLimit;
}
