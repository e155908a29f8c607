/*
 * Performs one send on an executor thread. It may save the unsent message, marks it SENDING, and
 * runs the content's perSend check. It then pushes the message to LinkManager and blocks for up to
 * 10 seconds on ackQueue until MessageSendHelper calls offerAck. Every path ends in onSuccess or
 * onFailure, which set status SEND or SEND_FAIL and call the callback once if there is one.
 */
package com.jalnelix.android.wdb.talk.util

import android.text.TextUtils
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.db.TalkDao
import com.jalnelix.android.wdb.talk.link.LinkManager

class MessageSendTask(private val message: Message, private val callback: MessageSendHelper.SendCallback?) : Runnable {
    private val logger = UserInfoHelper.getLogger()
    /**
     * Hands the ack from whichever thread calls offerAck to the thread blocked in run().
     */
    private val ackQueue = ThreadBlocker<MessageSendHelper.MessageSendAck>()

    override fun run() {
        // Only CREATE messages are saved before sending, and only with a sender id and name. Only
        // a message the server has not numbered yet (serverMsgId Long.MAX_VALUE) is saved.
        if (message.status == Message.Status.CREATE && message.serverMsgId == java.lang.Long.MAX_VALUE) {
            if (message.senderInfo != null && !TextUtils.isEmpty(message.senderInfo!!.mId) &&
                    !TextUtils.isEmpty(message.senderInfo!!.name)) {
                TalkDao.saveMessage(message)
            }

            logger.d("insert db --> $message")
        }
        // SENDING, later SEND on success or SEND_FAIL on failure.
        message.status = Message.Status.SENDING
        // Only a non-null result with code 0 lets the send go ahead. Any other code, or a null
        // result, fails the task without calling LinkManager.
        var perSendResult = message.messageContent.perSend()
        if (perSendResult != null && perSendResult.perSendCode == 0) {
            // Only the link send and the ack wait are timed; perSend and the database save are not
            // included.
            val startTime = System.currentTimeMillis()

            LinkManager.getInstance().send(message)
            logger.d("sending --> $message")

            // wait up to 10 seconds for the ack
            val ack = ackQueue.block(10000L)
            if (ack == null) {
                // A timeout is reported as an ack with code 1, so onFailure takes its non-null
                // branch here.
                onFailure(MessageSendHelper.MessageSendAck(1, "send time out", message))
                return
            }

            TalkTracker.reportMsgSendAck(message, message.senderId, ack.respCode, ack.respDetail)

            if (ack.respCode != 200000) {
                onFailure(ack)
            } else {
                onSuccess(ack)
            }
            val costTime = System.currentTimeMillis() - startTime
            logger.i("msg send cast $costTime ms")
        } else {
            // A null perSend result is reported as code 10 with "persend time out".
            val tempPerSendResult = perSendResult ?: MessageSendHelper.MessagePerSendResult(10, "persend time out")
            onFailure(MessageSendHelper.MessageSendAck(tempPerSendResult.perSendCode, tempPerSendResult.perSendMsg, message))
        }
    }

    private fun onSuccess(ack: MessageSendHelper.MessageSendAck) {
        message.status = Message.Status.SEND
        // Takes the server id and timestamp from the ack's message rather than from the local one.
        message.serverMsgId = ack.msg.serverMsgId
        message.timestamp = ack.msg.timestamp

        callback?.callback(ack.respCode, ack.respDetail)
        logger.d("send success --> $message")
        // The saved copy is removed once the server accepts the message, so only messages that
        // were not accepted remain stored.
        TalkDao.deleteMessage(message)
    }

    private fun onFailure(ack: MessageSendHelper.MessageSendAck?) {
        message.status = Message.Status.SEND_FAIL

        if (ack != null) {
            // Code 300002 also calls TalkUtils.checkRealCertify before the callback runs.
            if (ack.respCode == 300002) {
                TalkUtils.checkRealCertify(null);
            }
            callback?.callback(ack.respCode, ack.respDetail)
        } else {
            callback?.callback(1, "send time out")
            MessageSendHelper.cancelPending(message)
        }

        logger.d("send fail ${ack?.respCode}  ${ack?.respDetail}  ")
    }

    /**
     * Called by MessageSendHelper to release the wait in run().
     */
    fun offerAck(ack: MessageSendHelper.MessageSendAck) {
        ackQueue.unblock(ack)
    }

}
