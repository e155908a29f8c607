/*
 * Content bound to UN_SUPPORT_TEXT, value -1. It is open for subclasses, and returning false from
 * waitAndPerSend means it is sent without preparation.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

open class UnSupportMessageContent(msgBody: String): AbsMessageContent(msgBody), Serializable  {
    override fun getMessageType(): MessageType {
        return MessageType.UN_SUPPORT_TEXT
    }

    override fun waitAndPerSend(): Boolean {
        return false
    }
}
