/*
 * Wraps a message content with its sender, group, ids and time, and converts it to and from maps
 * and JSON. A new message starts with serverMsgId at Long.MAX_VALUE and a clientMsgId taken from
 * System.nanoTime(). mapToObject rebuilds a message from a map whose detail, extra and sender
 * fields may be either nested maps or JSON strings, and marks it as sent. Equality uses group,
 * sender and client id, while ordering uses only the server id.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import android.text.TextUtils
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo
import com.jalnelix.android.wdb.talk.util.JsonUtils
import com.jalnelix.android.wdb.talk.util.TalkUtils
import com.jalnelix.android.wdb.talk.util.UserInfoHelper
import java.io.Serializable

class Message(
        val senderId: String,
        val groupId: String,
        messageContent: AbsMessageContent) : Serializable, Comparable<Message> {

    /**
     * Stays Long.MAX_VALUE until it is set, so compareTo places such messages after every message
     * that has a real server id.
     */
    var serverMsgId = Long.MAX_VALUE
    /**
     * This is also the only input of hashCode.
     */
    var clientMsgId = System.nanoTime()
    var timestamp = System.currentTimeMillis()
    var senderInfo: GroupMemberInfo? = null
    var messageContent = messageContent
        set(value) {
            field = value
        }
    // Messages from other senders are always reported as sent
    var status = 0
        get() = if (isSendDirect) field else Status.SEND
    /**
     * True when the current account's user id equals senderId. The status getter uses this to
     * decide whether to return the stored value.
     */
    val isSendDirect: Boolean
        get() = UserInfoHelper.accountProvider.getUserId() == senderId

    fun getQuoteMessage(): Message? {
        return messageContent.quoteMessage
    }

    fun setQuoteMessage(message: Message) {
        messageContent.quoteMessage = message
    }

    fun getSummary(): String? {
        return messageContent.getSummary()
    }

    fun getMessageData(): String {
        return messageContent.getMessageBody()
    }

    val messageType: MessageType
        get() = messageContent.getMessageType()

    /**
     * Each of msgDetail and msgExtra is first serialized with getAttributesOfJsonStr, so both are
     * embedded as JSON strings. senderInfo becomes "" when absent. mapToObject accepts this string
     * form as well as nested maps.
     */
    fun toJsonString(): String {
        val msgMap = HashMap<String, Any>()
        msgMap["groupId"] = groupId
        msgMap["msgType"] = messageType.getValue()
        msgMap["clientMsgId"] = clientMsgId
        msgMap["serverMsgId"] = serverMsgId
        msgMap["msgTime"] = timestamp
        msgMap["msgBody"] = messageContent.msgBody
        val msgDetailMap = JsonUtils.getAttributesOfJsonStr(messageContent.msgDetail)
        msgMap["msgDetail"] = msgDetailMap
        val msgExtraMap = JsonUtils.getAttributesOfJsonStr(messageContent.msgExtra)
        msgMap["msgExtra"] = msgExtraMap
        val senderString = senderInfo?.toJsonString() ?: ""
        msgMap["senderInfo"] = senderString
        return JsonUtils.getAttributesOfJsonStr(msgMap)
    }

    /**
     * Holds the same fields as toJsonString except msgExtra, returned as a map instead of a
     * string. msgDetail is still a JSON string inside it.
     */
    val infoWithoutExtra: MutableMap<String, Any?>
        get() {
            val msgMap: MutableMap<String, Any?> = HashMap()
            msgMap["groupId"] = groupId
            msgMap["msgType"] = messageType.getValue()
            msgMap["clientMsgId"] = clientMsgId
            msgMap["serverMsgId"] = serverMsgId
            msgMap["msgTime"] = timestamp
            msgMap["msgBody"] = messageContent.msgBody
            val msgDetailMap = JsonUtils.getAttributesOfJsonStr(messageContent.msgDetail)
            msgMap["msgDetail"] = msgDetailMap
            val senderString = senderInfo?.toJsonString() ?: ""
            msgMap["senderInfo"] = senderString
            return msgMap
        }

    /**
     * Ascending by serverMsgId; equal ids compare as equal.
     */
    override fun compareTo(other: Message): Int {
        return serverMsgId.compareTo(other.serverMsgId)
    }

    /**
     * Two messages with the same serverMsgId can compare as 0 without being equal here, for
     * example two messages both still at Long.MAX_VALUE. hashCode uses only clientMsgId, which
     * equal messages always share.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Message)
            return false
        return groupId == other.groupId && senderId == other.senderId && clientMsgId == other.clientMsgId
    }

    override fun hashCode(): Int {
        return clientMsgId.hashCode()
    }

    /**
     * The codes follow the send lifecycle. A new message's status field starts at 0, which is
     * CREATE.
     */
    object Status {
        const val CREATE = 0
        const val SENDING = 1
        const val SEND = 2
        const val SEND_FAIL = 3
    }


    override fun toString(): String {
        return "groupid[$groupId] senderid[$senderId] $messageContent"
    }

    companion object {

        /**
         * Returns null for null or empty input, or when parsing yields null; otherwise it
         * delegates to mapToObject.
         */
        fun jsonToObject(jsonString: String?): Message? {
            if (TextUtils.isEmpty(jsonString)) {
                return null
            }
            val msgMap = JsonUtils.parseAttributes(jsonString)
            return msgMap?.let { mapToObject(it) }
        }

        /**
         * Returns null when groupId is missing or no sender info can be built. "msgBody" must be
         * present as a String, since the !! below throws otherwise.
         */
        fun mapToObject(msgMap: Map<String, Any>?): Message? {
            if (msgMap == null)
                return null
            val groupId = msgMap?.get("groupId") as? String
            val msgType = TalkUtils.safeGetInteger(msgMap, "msgType")
            val clientMsgId = TalkUtils.safeGetLong(msgMap, "clientMsgId")
            val serverMsgId = TalkUtils.safeGetLong(msgMap, "serverMsgId")
            val timestamp = TalkUtils.safeGetLong(msgMap, "msgTime")
            val msgBody = msgMap?.get("msgBody") as? String
            val msgDetailObj = msgMap?.get("msgDetail")
            // A nested map is used directly. Any other value is cast to String and parsed as JSON;
            // msgExtra and senderInfo are handled the same way.
            val msgDetail = if (msgDetailObj is Map<*, *>)
                msgDetailObj as? MutableMap<String, Any?> else
                JsonUtils.parseAttributes(msgDetailObj as? String)
            val msgExtraObj = msgMap?.get("msgExtra")
            val msgExtra = if (msgExtraObj is Map<*, *>)
                msgExtraObj as? MutableMap<String, Any?> else
                JsonUtils.parseAttributes(msgExtraObj as? String)
            val senderInfoObj = msgMap["senderInfo"]
            val senderInfo = if (senderInfoObj is Map<*, *>)
                GroupMemberInfo.mapToObject(senderInfoObj as? Map<String, Any>) else
                GroupMemberInfo.jsonToObject(senderInfoObj as? String)

            // senderId is taken from senderInfo.mId rather than from a separate field.
            return if (groupId == null || senderInfo == null) {
                null
            } else {
                val message = Message(
                        senderInfo.mId,
                        groupId,
                        AbsMessageContent.getMessageContent(msgType, msgBody!!, msgDetail, msgExtra))
                message.timestamp = timestamp
                message.serverMsgId = serverMsgId
                message.clientMsgId = clientMsgId
                // For messages from other senders the getter already reports SEND. For the current
                // user's own messages, this stored value is what status returns.
                message.status = Status.SEND
                message.senderInfo = senderInfo
                message

            }

        }
    }

    fun getMessageSubType(): Int {
        return messageContent.getSubType()
    }

    fun isBlackUser(): Boolean {
        return messageContent.isBlackUser()
    }
}
