/*
 * FEED card content that adds a sender name and image to the inherited card fields and sends
 * without waiting.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

/**
 * 一些卡片消息，type缺省为1
 */
class FeedCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {
    override fun waitAndPerSend(): Boolean {
        return false
    }

    override fun getMessageType(): MessageType {
        return MessageType.FEED
    }

    fun getSenderName(): String? {
        return msgDetail?.get("senderName") as? String
    }

    fun getSenderImage(): String? {
        return msgDetail?.get("senderImage") as? String
    }

    fun getType(): Int {
        // Only an Int stored under type counts; anything else gives 1.
        return msgDetail?.get("type") as? Int ?: 1
    }
}
