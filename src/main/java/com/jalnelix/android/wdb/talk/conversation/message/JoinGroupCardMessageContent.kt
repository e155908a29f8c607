/*
 * A card message of type JOIN_GROUP that reuses CommonCardMessageContent and needs no pre-send
 * work.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

class JoinGroupCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {
    override fun getMessageType(): MessageType {
        return MessageType.JOIN_GROUP
    }

    override fun waitAndPerSend(): Boolean {
        return false
    }
}
