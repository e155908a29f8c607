/*
 * Generic card content whose jump URL, title, subtitle and image come from the detail map, each
 * null when missing or not a string. The factory also uses it for unmatched types of 100 and
 * above.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

/**
 * 一些卡片消息
 */
open class CommonCardMessageContent(msgBody: String) : AbsMessageContent(msgBody), Serializable {
    override fun waitAndPerSend(): Boolean {
        return false
    }

    override fun getMessageType(): MessageType {
        return MessageType.COMMON_CARD
    }

    fun getJumpUrl(): String? {
        return msgDetail?.get("jumpUrl") as? String
    }

    fun getTitle(): String? {
        return msgDetail?.get("title") as? String
    }

    fun getSubTitle(): String? {
        return msgDetail?.get("subTitle") as? String
    }

    fun getImage(): String? {
        return msgDetail?.get("image") as? String
    }
}
