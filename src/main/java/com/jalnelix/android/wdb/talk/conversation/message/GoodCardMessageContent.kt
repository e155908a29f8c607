/*
 * Card content that reports the GOOD type, reuses the inherited card fields and sends without
 * waiting.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

/**
 * 一些卡片消息
 */
class GoodCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {
    override fun waitAndPerSend(): Boolean {
        return false
    }

    override fun getMessageType(): MessageType {
        return MessageType.GOOD
    }

}
