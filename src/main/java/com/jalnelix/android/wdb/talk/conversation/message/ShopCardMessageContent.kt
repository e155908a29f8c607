/*
 * Shop card content exposing an optional "bgImage" string from msgDetail. waitAndPerSend returns
 * false, so it sends without preparation.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

class ShopCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {
    override fun getMessageType(): MessageType {
        return MessageType.SHOP
    }

    val bgImage: String?
        get() = msgDetail?.get("bgImage") as? String

    override fun waitAndPerSend(): Boolean {
        return false
    }
}
