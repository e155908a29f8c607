/*
 * Builds analytics payloads for chat message send, server acknowledgment, receipt of one's own
 * message and @-button events, and passes each map under a fixed event name to
 * WDUT.trackClickEvent. The three message methods stamp the wall-clock time and the
 * WDUT.getCUIDSync device id at call time, then write a debug log line with the message. The
 * object holds no state, so the methods can be called in any order.
 */
package com.jalnelix.android.wdb.talk.util

import com.fenvolin.qualator.buyer.util.LogUtil
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.talk.TalkConfigLoader
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.model.GroupConfigBean

/**
 * 上报
 */
object TalkTracker {

    fun reportMsgSend(message: Message) {
        // The userId comes from the sender info and is null when the message has no sender info,
        // so the map allows null values.
        val talkReportData = hashMapOf<String, Any?>(
                "userId" to message.senderInfo?.mId,
                "groupId" to message.groupId,
                "localTimestamp" to System.currentTimeMillis().toString(),
                "clientMsgId" to message.clientMsgId.toString(),
                "osType" to "Android",
                "msgType" to message.messageType.getValue().toString(),
                "deviceId" to WDUT.getCUIDSync()
        )
        WDUT.trackClickEvent("talk_report_msg_send", talkReportData)
        LogUtil.getLogger().d("talk_report_msg_send $message")
    }

    /**
     * Unlike the send event, userId is passed in by the caller, and respCode stays an Int instead
     * of being turned into a string.
     */
    fun reportMsgSendAck(message: Message, userId: String, respCode: Int, respDetail: String) {
        val talkReportData = hashMapOf<String, Any?>(
                "userId" to userId,
                "groupId" to message.groupId,
                "clientMsgId" to message.clientMsgId.toString(),
                "osType" to "Android",
                "msgType" to message.messageType.getValue().toString(),
                "localTimestamp" to System.currentTimeMillis().toString(),
                "deviceId" to WDUT.getCUIDSync(),
                "serverMsgId" to message.serverMsgId.toString(),
                "respCode" to respCode,
                "respDetail" to respDetail
        )
        WDUT.trackClickEvent("talk_report_msg_send_ack", talkReportData)
        LogUtil.getLogger().d("talk_report_msg_send_ack $message")

    }

    fun reportMsgReceiveSelf(message: Message) {
        // The map is built before the sender check, so it is also built for other users' messages
        // that are never reported.
        val talkReportData = hashMapOf<String, Any?>(
                "userId" to message.senderInfo?.mId,
                "groupId" to message.groupId,
                "clientMsgId" to message.clientMsgId.toString(),
                "osType" to "Android",
                "msgType" to message.messageType.getValue().toString(),
                "localTimestamp" to System.currentTimeMillis().toString(),
                "deviceId" to WDUT.getCUIDSync(),
                "serverMsgId" to message.serverMsgId.toString()
        )

        // 只上报自己发送的消息
        if (message.senderInfo?.mId == UserInfoHelper.getUserId()) {
            // Reported only when the sender id equals UserInfoHelper.getUserId().
            WDUT.trackClickEvent("talk_report_msg_receive_self", talkReportData)
            LogUtil.getLogger().d("talk_report_msg_receive_self $message")
        }
    }

    /**
     * @ 按钮点击埋点
     */
    fun trackAtClick(groupConfigBean: GroupConfigBean, groupId: String) {
        // Values are non-null here, so referenceId and type must be non-null on the config bean.
        val map = hashMapOf<String, Any>(
                "referenceId" to groupConfigBean.referenceId,
                "type" to groupConfigBean.type,
                "groupId" to groupId
        )
        WDUT.trackClickEvent("talk_at_click", map)
    }

    /**
     * @ 超过限制
     */
    fun trackAtOverLimit(groupConfigBean: GroupConfigBean, groupId: String) {
        // The key "limit" carries the group's allLimit, while "allLimit" carries the loader's
        // historyAllLimit.
        val map = hashMapOf<String, Any>(
                "limit" to groupConfigBean.allLimit,
                "allLimit" to TalkConfigLoader.historyAllLimit,
                "referenceId" to groupConfigBean.referenceId,
                "groupId" to groupId,
                "type" to groupConfigBean.type
        )
        WDUT.trackClickEvent("talk_at_over_limit", map)
    }
}
