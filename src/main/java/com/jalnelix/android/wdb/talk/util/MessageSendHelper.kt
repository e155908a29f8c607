/*
 * Starts message sends. send() checks the ids, attaches the conversation's self info, reports the
 * send, and registers a MessageSendTask under the message's clientMsgId. It then runs the task on
 * an executor. Acks come back through handleAck or onSendSuccess, which find the task by
 * clientMsgId, hand it the ack to end its wait, and drop the entry. Image messages share the
 * single-thread executor, so they go out one at a time in submission order, while other messages
 * run concurrently on the cached pool.
 */
package com.jalnelix.android.wdb.talk.util

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors
import com.jalnelix.android.wdb.talk.conversation.ConversationManager
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.conversation.message.MessageType
import java.util.concurrent.ExecutorService

object MessageSendHelper {
    private val logger = UserInfoHelper.getLogger()
    private val cachedExecutor: ExecutorService = ShadowExecutors.newCachedThreadPool("\u200bcom.jalnelix.android.wdb.talk.util.MessageSendHelper")
    private val singleExecutor: ExecutorService = ShadowExecutors.newSingleThreadExecutor("\u200bcom.jalnelix.android.wdb.talk.util.MessageSendHelper")
    /**
     * Keyed by clientMsgId. An entry lives from send until an ack arrives or cancelPending runs. A
     * second send with the same clientMsgId replaces the earlier task, so the earlier task can
     * only time out.
     */
    private val pendingCallbacks = HashMap<Long, MessageSendTask>()

    interface SendCallback {
        fun callback(respCode: Int, respDetail: String)
    }

    data class MessageSendAck(val respCode: Int, val respDetail: String, val msg: Message)

    data class MessagePerSendResult(val perSendCode: Int, val perSendMsg: String)

    fun send(msg: Message, callback: SendCallback?) {
        /**
         * Fails at once with code -1, before any task is created or registered.
         */
        if (msg.groupId.isEmpty() || msg.senderId.isEmpty()) {
            callback?.callback(-1, "Sender info error")
            return
        }

        val conversation = ConversationManager.getConversation(msg.groupId)
        /**
         * This is null when no conversation is loaded for the group, and MessageSendTask then does
         * not save the message.
         */
        msg.senderInfo = conversation?.mSelfInfo
        logger.d("will send msg --> $msg")

        TalkTracker.reportMsgSend(msg)

        val task = MessageSendTask(msg, callback)
        pendingCallbacks[msg.clientMsgId] = task
        // image messages go through a single thread, everything else through the cached pool
        if (msg.messageType == MessageType.IMAGE) {
            singleExecutor.execute(task)
        } else {
            cachedExecutor.execute(task)
        }
    }

    fun handleAck(ack: MessageSendAck) {
        // The ack is offered before the entry is removed, so the waiting task receives it. An ack
        // for an unknown or already removed clientMsgId does nothing.
        pendingCallbacks[ack.msg.clientMsgId]?.offerAck(ack)
        pendingCallbacks.remove(ack.msg.clientMsgId)
    }

    fun onSendSuccess(msg: Message) {
        // 200000 is the code that MessageSendTask treats as success.
        pendingCallbacks[msg.clientMsgId]?.offerAck(MessageSendAck(200000, "", msg))
        pendingCallbacks.remove(msg.clientMsgId)
    }

    fun cancelPending(msg: Message) {
        pendingCallbacks.remove(msg.clientMsgId)
    }
}
