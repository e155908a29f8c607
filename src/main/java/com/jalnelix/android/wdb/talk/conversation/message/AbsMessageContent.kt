/*
 * Holds the body, detail map and extra map of one message, and its companion factory picks which
 * concrete content class wraps a numeric type. The factory resolves the type through MessageType,
 * reads the MessageTypeHandler annotation on the enum constant, and calls that class's
 * single-String constructor by reflection. When that fails, it falls back to
 * UnSupportMessageContent below 100 and to CommonCardMessageContent otherwise. Before sending,
 * perSend writes any quoted message into the extra map. When a subclass asks to wait, perSend
 * holds its caller until perSendDone hands over a result.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import com.jalnelix.android.wdb.talk.util.JsonUtils
import com.jalnelix.android.wdb.talk.util.MessageSendHelper.MessagePerSendResult
import com.jalnelix.android.wdb.talk.util.TalkUtils
import com.jalnelix.android.wdb.talk.util.ThreadBlocker
import com.jalnelix.android.wdb.talk.util.UserInfoHelper
import java.io.Serializable

/**
 * Message的某一种消息类型的具体实现
 */
abstract class AbsMessageContent(msgBody: String) : Serializable {
    /**
     * Links the wait in perSend with the result given to perSendDone, so a subclass that waits
     * must make sure perSendDone is called from another thread.
     */
    private val blocker = ThreadBlocker<MessagePerSendResult>()
    //消息主体
    var msgBody = msgBody
        get() = field
        set(value) {
            field = value
        }
    //消息详情
    var msgDetail: MutableMap<String, Any?>? = hashMapOf()
        get() = field
        set(value) {
            field = value
        }
    //消息扩展
    var msgExtra: MutableMap<String, Any?>? = hashMapOf()
        get() = field
        set(value) {
            // A null assignment is ignored and the previous map stays, so clearing the extras
            // needs an empty map rather than null.
            if (value == null) {
                return
            }
            // Reading a quote from assigned extras also fills quoteMessage; a quote entry that is
            // not a map leaves quoteMessage unchanged.
            if (value["quote"] != null) {
                val quote = value["quote"] as? MutableMap<String, Any?>
                quote?.let {
                    quoteMessage = Message.mapToObject(quote["message"] as? Map<String, Any>)
                }
            }
            field = value
        }
    //引用的消息
    var quoteMessage: Message? = null
    //撤回内容
    var recall: Recall? = null

    /**
     * 发送前的操作
     */
    fun perSend(): MessagePerSendResult {
        // The quote is stored as a map of the server id and the quoted message without its own
        // extras, and it replaces any earlier quote entry.
        quoteMessage?.let {
            val map = hashMapOf<String, Any?>()
            map["serverMsgId"] = quoteMessage?.serverMsgId
            map["message"] = quoteMessage?.infoWithoutExtra
            msgExtra?.put("quote", map)
        }

        // When the subclass returns true, the caller waits in block with a 10 000 ms limit until
        // perSendDone supplies the result.
        if (waitAndPerSend()) {
            return blocker.block(10 * 1000L)
        }
        // Code 0 with "success" is the result for content that needs no preparation before
        // sending.
        return MessagePerSendResult(0, "success")
    }

    fun perSendDone(result: MessagePerSendResult) {
        blocker.unblock(result)
    }

    /**
     * 判断一条消息在发送前是否需要等待处理，处理结果通过perSendDone回传
     */
    protected abstract fun waitAndPerSend(): Boolean

    abstract fun getMessageType(): MessageType

    fun getSubType(): Int {
        // Falls back to 0 when the lookup yields null.
        return TalkUtils.safeGetInteger(msgDetail, "subType") ?: 0
    }

    open fun getSummary(): String {
        return msgBody
    }

    /**
     * The recall entry may be a JSON string or an already parsed map, and both become a map. A
     * missing entry or any other type gives an empty map, so the recall getters return their
     * defaults.
     */
    private fun getRecallMap():Map<String,Any>{
        return getExtra("recall")?.let {
            if(it is String){
                JsonUtils.parseAttributes(it)
            }else{
                it as? Map<String,Any>
            }
        }?:emptyMap()
    }

    /**
     * 黑名单
     */
    fun isBlackUser(): Boolean {
        val array = getDetail("blackUserArray") ?: return false
        // A blackUserArray that is not an ArrayList is treated as empty, so the current user then
        // counts as not blacklisted.
        return (array as? ArrayList<*> ?: arrayListOf<Any>()).contains(UserInfoHelper.getUserId())
    }

    /**
     * 是否已经撤回
     */
    fun isReCall(): Int {
        // Only a value held as an Int counts; any other type, including other numeric types, reads
        // as 0.
        return getRecallMap()["hasRecall"] as? Int ?: 0
    }

    /**
     * 是否可以重新编辑
     */
    fun canReedit(): Int {
        return getRecallMap()["canReedit"] as? Int ?: 0
    }

    /**
     * 撤回人名称
     */
    fun getReCallerName(): String {
        return getRecallMap()["recallerName"] as? String ?: ""
    }

    /**
     * 撤回人id
     */
    fun getRecallerId(): String {
        return getRecallMap()["recallerId"] as? String ?: ""
    }

    fun getMessageBody(): String {
        return msgBody
    }

    fun getDetail(key:String):Any?{
        return msgDetail?.get(key)
    }

    fun getExtra(key:String):Any?{
        return msgExtra?.get(key)
    }

    fun setExtra(key:String,value: Any){
        if (msgExtra == null) {
            msgExtra = hashMapOf()
        }
        msgExtra?.put(key,value)
    }

    fun setDetail(key:String,value: Any){
        // Unlike msgExtra, msgDetail accepts null through its setter, so the map may need
        // recreating before the write.
        if (msgDetail == null) {
            msgDetail = hashMapOf()
        }
        msgDetail?.put(key,value)
    }

    data class Recall(
        val hasRecall: Int = 0,
        val canReedit: Int = 0,
        val recallerName: String,
        val recallerId: String
    )

    override fun toString(): String {
        return "${getMessageType()} --> ${getSummary()}  --> $msgDetail --> $msgExtra"
    }

    companion object {

        fun getMessageContent(
            msgType: Int,
            msgBody: String,
            msgDetail: String?
        ): AbsMessageContent {
            return getMessageContent(msgType, msgBody, msgDetail, null)
        }

        fun getMessageContent(
            msgType: Int,
            msgBody: String,
            msgDetail: String? = null,
            msgExtra: String? = null
        ): AbsMessageContent {
            // Both JSON strings are parsed before dispatch. A null map leaves the new content's
            // default empty map in place.
            return getMessageContent(
                msgType,
                msgBody,
                JsonUtils.parseAttributes(msgDetail),
                JsonUtils.parseAttributes(msgExtra)
            )
        }


        fun getMessageContent(
            msgType: Int,
            msgBody: String,
            msgDetail: MutableMap<String, Any?>?,
            msgExtra: MutableMap<String, Any?>?
        ): AbsMessageContent {
            // Unknown type values are split by range. For example, 57 gives
            // UnSupportMessageContent and 120 gives CommonCardMessageContent.
            val messageType = MessageType.getByValue(msgType) ?: if (msgType < 100) {
                return UnSupportMessageContent(msgBody).also {
                    msgDetail?.let { d -> it.msgDetail = d }
                    msgExtra?.let { e -> it.msgExtra = e }
                }
            } else {
                return CommonCardMessageContent(msgBody).also {
                    msgDetail?.let { d -> it.msgDetail = d }
                    msgExtra?.let { e -> it.msgExtra = e }
                }
            }

            val handler =
                try {
                    // Enum constants are static fields, so the constant's field is looked up by
                    // name to read its annotation. Any failure is logged and treated as no
                    // handler.
                    messageType.javaClass.getField(messageType.name).getAnnotation(MessageTypeHandler::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

            // The handler class must extend AbsMessageContent and have a public constructor taking
            // one String, or getConstructor throws. msgExtra goes through its setter, so a quote
            // inside it is parsed.
            if (handler != null && AbsMessageContent::class.java.isAssignableFrom(handler.messageContent.java)) {
                return (handler.messageContent.java.getConstructor(String::class.java).newInstance(msgBody) as AbsMessageContent)
                    .also {
                        msgDetail?.let { d -> it.msgDetail = d }
                        msgExtra?.let { e -> it.msgExtra = e }
                    }
            } else if (msgType < 100) {
                return UnSupportMessageContent(msgBody).also {
                    msgDetail?.let { d -> it.msgDetail = d }
                    msgExtra?.let { e -> it.msgExtra = e }
                }
            } else {
                return CommonCardMessageContent(msgBody).also {
                    msgDetail?.let { d -> it.msgDetail = d }
                    msgExtra?.let { e -> it.msgExtra = e }
                }
            }
        }

    }
}
