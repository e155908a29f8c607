/*
 * Plain text content of type TEXT, sent without pre-send work. It is open so that
 * SystemMessageContent can extend it.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

open class TextMessageContent(msgBody: String): AbsMessageContent(msgBody), Serializable  {
    override fun getMessageType(): MessageType {
        return MessageType.TEXT
    }

    override fun waitAndPerSend(): Boolean {
        return false
    }
}
