/*
 * Person card content that reads optional "creatorTalent" and "bgImage" strings from msgDetail.
 * Each getter gives null when the entry is absent or not a string, and the card is sent without
 * pre-send work.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

class PersonCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {
    override fun getMessageType(): MessageType {
        return MessageType.PERSON
    }

    fun getCreatorTalent(): String? {
        return msgDetail?.get("creatorTalent") as? String
    }

    fun getBgImage(): String? {
        return msgDetail?.get("bgImage") as? String
    }

    override fun waitAndPerSend(): Boolean {
        return false
    }
}
