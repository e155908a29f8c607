/*
 * Serializable page of history messages: the full list, the changed messages, and a flag for the
 * first page.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import com.jalnelix.android.wdb.talk.conversation.message.Message;

import java.io.Serializable;
import java.util.List;

public class HistoryMessageList implements Serializable {
    public List<Message> allMessages;
    public List<Message> changeMessages;

    public boolean isFirstPage;
}
