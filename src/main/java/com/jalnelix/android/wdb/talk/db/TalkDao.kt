/*
 * Turns config key-value pairs and chat Message objects into SQL for TalkDBManager, and turns
 * message query rows back into Message lists. Each method takes its context from
 * Globals.getApplication(); if that or its applicationContext is null, writes do nothing and reads
 * return null. Text put inside SQL strings has each single quote doubled. Writes are queued and
 * run later; reads run on the caller's thread without a callback, or in the background with one.
 */
package com.jalnelix.android.wdb.talk.db

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.fenvolin.Globals
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.util.JsonUtils

internal object TalkDao {

    /**
     * Receives null when there is no context or the query failed, and otherwise a list that may be
     * empty.
     */
    interface MessageListCallback {
        fun onMessagesLoaded(messages: List<Message>?)
    }


    fun saveConfig(key: String, value: String) {
        val application = Globals.getApplication()
        application?.let {
            it.applicationContext?.let { context ->
                val sql = "DELETE from config WHERE key = '${key.replace("'", "''")}' ;"
                TalkDBManager.deleteAsync(context, sql)
                val cv = ContentValues()
                cv.put("key", key)
                cv.put("value", value)
                TalkDBManager.insertAsync(context, cv, "config")
            }
        }
    }

    fun loadConfig(key: String): String? {
        val application = Globals.getApplication()
        application?.let {
            it.applicationContext?.let { context ->
                val sql = "SELECT * FROM config WHERE key = '${key.replace("'", "''")}' LIMIT 1;"
                // No callback is passed, so the query runs on this thread and the cursor comes
                // straight back.
                val cursor: Cursor? = TalkDBManager.queryAsync(context, sql)
                // use closes the cursor on every path, including the early return below.
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        val value = cursor.getString(cursor.getColumnIndexOrThrow("value"))
                        // A stored empty string, or a null value, reads back as null, the same as
                        // a missing key.
                        if (!TextUtils.isEmpty(value)) {
                            return value
                        }
                    }
                }
            }
        }
        return null
    }

    fun saveMessage(clientMessage: Message) {
        val application = Globals.getApplication()
        application?.let {
            it.applicationContext?.let { context ->
                val cv = ContentValues()
                cv.put("senderId", clientMessage.senderId)
                cv.put("groupId", clientMessage.groupId)
                // The type is stored as the integer from getValue, and parseMessages passes it
                // back to AbsMessageContent.getMessageContent to rebuild the content.
                cv.put("msgType", clientMessage.messageType.getValue())
                cv.put("msgTime", clientMessage.timestamp)
                cv.put("clientMsgId", clientMessage.clientMsgId)
                cv.put("serverMsgId", clientMessage.serverMsgId)
                cv.put("msgBody", clientMessage.getMessageData())
                // Detail and extra are stored as the strings JsonUtils.getAttributesOfJsonStr
                // makes, and on reading they go unchanged to getMessageContent.
                cv.put("msgDetail", JsonUtils.getAttributesOfJsonStr(clientMessage.messageContent.msgDetail))
                cv.put("msgExtra", JsonUtils.getAttributesOfJsonStr(clientMessage.messageContent.msgExtra))
                TalkDBManager.insertAsync(context, cv, "message")
            }
        }
    }


    /**
     * A row is removed only when both clientMsgId and senderId match, so a message from another
     * sender with the same clientMsgId stays. clientMsgId goes into the SQL unquoted, as a number.
     */
    fun deleteMessage(clientMessage: Message) {
        val application = Globals.getApplication()
        application?.let {
            it.applicationContext?.let { context ->
                val sql = "DELETE from message WHERE clientMsgId = ${clientMessage.clientMsgId}" +
                        " AND senderId = '${clientMessage.senderId?.replace("'", "''")}' "
                TalkDBManager.deleteAsync(context, sql)
            }
        }
    }

    /**
     * 根据发送者ID和群组ID 查询某一会话消息
     */
    fun queryMessages(senderId: String, groupId: String, callback: MessageListCallback? = null): List<Message>? {
        val application = Globals.getApplication()
        application?.let {
            it.applicationContext?.let { context ->
                val sql = "SELECT * FROM  message" +
                        " WHERE senderId = '${senderId.replace("'", "''")}' AND groupId = '${groupId.replace("'", "''")}' " +
                        "ORDER BY serverMsgId ASC LIMIT 100;"
                // The query orders by serverMsgId ascending with LIMIT 100, so it keeps the oldest
                // 100. Example: with 150 matching rows, the ones with the 100 lowest serverMsgIds
                // come back.
                if (callback == null) {
                    return parseMessages(TalkDBManager.queryAsync(context, sql))
                } else {
                    TalkDBManager.queryAsync(context, sql, object : CursorCallback {
                        override fun onCursorLoaded(cursor: Cursor?) {
                            callback.onMessagesLoaded(parseMessages(cursor))
                        }
                    })
                    return null
                }
            }
        }
        // Reached only when no context was found; the callback still hears back, with null.
        callback?.onMessagesLoaded(null)
        return null
    }


    /**
     * 查询最新收到的会话信息
     */
    fun queryLatestMessages(senderId: String, callback: MessageListCallback? = null): List<Message>? {
        // The subquery takes, for each groupId, the highest serverMsgId among this sender's rows.
        // The outer query then matches rows on serverMsgId alone and sorts them by msgTime.
        // Example: if group A peaks at 7 and group B at 12, rows with serverMsgId 7 or 12 come
        // back.
        val application = Globals.getApplication()
        application?.let {
            it.applicationContext?.let { context ->
                val sql = "SELECT * FROM message " +
                        "WHERE serverMsgId in (SELECT max(serverMsgId) FROM message" +
                        " WHERE senderId = '${senderId.replace("'", "''")}' GROUP BY groupId ) " +
                        "ORDER BY msgTime ASC LIMIT 100;"
                if (callback == null) {
                    return parseMessages(TalkDBManager.queryAsync(context, sql))
                } else {
                    TalkDBManager.queryAsync(context, sql, object : CursorCallback {
                        override fun onCursorLoaded(cursor: Cursor?) {
                            callback.onMessagesLoaded(parseMessages(cursor))
                        }
                    })
                    return null
                }
            }
        }
        // As in queryMessages, the callback gets null when no context was available.
        callback?.onMessagesLoaded(null)
        return null
    }

    /**
     * Reads forward from the cursor's current position, then closes it. No rows give an empty
     * list; only a null cursor gives null.
     */
    private fun parseMessages(cursor: Cursor?): List<Message>? {
        // moveToNext starts from the cursor's current position; a fresh cursor sits before the
        // first row, so every row is read.
        if (cursor != null) {
            val list = mutableListOf<Message>()
            while (cursor.moveToNext()) {
                val senderId = cursor.getString(cursor.getColumnIndexOrThrow("senderId"))
                val groupId = cursor.getString(cursor.getColumnIndexOrThrow("groupId"))
                val msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"))
                val msgTime = cursor.getLong(cursor.getColumnIndexOrThrow("msgTime"))
                val clientMsgId = cursor.getLong(cursor.getColumnIndexOrThrow("clientMsgId"))
                val serverMsgId = cursor.getLong(cursor.getColumnIndexOrThrow("serverMsgId"))
                val msgBody = cursor.getString(cursor.getColumnIndexOrThrow("msgBody"))
                val msgDetail = cursor.getString(cursor.getColumnIndexOrThrow("msgDetail"))
                val msgExtra = cursor.getString(cursor.getColumnIndexOrThrow("msgExtra"))
                val messageContent = AbsMessageContent.getMessageContent(msgType,msgBody,msgDetail,msgExtra)
                val message = Message(senderId, groupId, messageContent)
                message.timestamp = msgTime
                message.serverMsgId = serverMsgId
                message.clientMsgId = clientMsgId
                // saveMessage does not store a status, so every message read back gets SEND_FAIL,
                // whatever its state was when saved.
                message.status = Message.Status.SEND_FAIL
                list.add(message)
            }
            cursor.close()
            return list
        }
        return null
    }


}
