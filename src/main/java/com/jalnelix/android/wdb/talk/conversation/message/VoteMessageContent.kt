/*
 * Reads a vote card's sponsor image and name, text and image lists, and subtype from the inherited
 * msgDetail map, returning null or 0 whenever a key is absent or holds another type.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

@Suppress("UNCHECKED_CAST", "LABEL_NAME_CLASH")
class VoteMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {

    override fun getMessageType(): MessageType = MessageType.VOTE

    override fun waitAndPerSend(): Boolean = false

    fun getSponsorImage(): String? {
        val value = msgDetail?.get("sponsorImage")
        return if (value is String) value else null
    }

    fun getSponsorName(): String? {
        val value = msgDetail?.get("sponsorName")
        return if (value is String) value else null
    }

    fun getTextList(): List<String>? {
        val value = msgDetail?.get("textList")
        // Only the outer value is checked to be a list; the cast to List<String> is unchecked, so
        // a non-string element fails later when it is read rather than here.
        return if (value is List<*>) value as List<String> else null
    }

    fun getImageList(): List<String>? {
        val value = msgDetail?.get("imageList")
        return if (value is List<*>) value as List<String> else null
    }

    fun getType(): Int {
        val value = msgDetail?.get("subType")
        // A missing subType, or one stored as a Long or Double, yields 0.
        return if (value is Int) value else 0
    }

}
