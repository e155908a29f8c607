/*
 * Keeps one Conversation per group id in a concurrent map: entering a chat page subscribes the
 * group on the link, with a bounded retry, and creates the conversation if it does not exist yet.
 * Page enter and leave calls are counted per group, so a second overlapping page does not tear the
 * conversation down. Leaving broadcasts the last message locally, unsubscribes, destroys the
 * conversation and drops it and its count. Incoming messages and history pages fetched through
 * TalkService go to the stored Conversation, and link connect and disconnect events go to every
 * stored conversation's listener.
 */
package com.jalnelix.android.wdb.talk.conversation

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenvolin.lib.link.api.ILinkSendCallback
import com.fenvolin.lib.log.Logger
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.talk.TalkInitializer
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.link.LinkManager
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.thor.bean.TalkMessageRes
import com.jalnelix.android.wdb.talk.util.MessageSendHelper
import com.jalnelix.android.wdb.talk.util.UserInfoHelper

import java.util.concurrent.ConcurrentHashMap

object ConversationManager {

    /**
     * Failed subscribe attempts for the current entry. It is reset on each enterConversationPage
     * and shared by all groups, so entries that overlap share one retry budget.
     */
    private var subRetryCount = 0

    private val logger: Logger = UserInfoHelper.getLogger();

    private val mConversationMap: ConcurrentHashMap<String, Conversation> = ConcurrentHashMap()

    /**
     * Open-page count per group id as kept by the page enter and leave methods; it only ever holds
     * 1 or 2.
     */
    private val mSessionCountCache: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    fun getConversation(groupId: String): Conversation? {
        return mConversationMap[groupId]
    }

    /**
     * Subscribes on every call, even when the conversation already exists, then returns the stored
     * instance or stores and returns a new one.
     */
    fun enterConversationPage(groupId: String): Conversation {
        logger.i("enter chat page $groupId")
        subRetryCount = 0;
        enterGroup(groupId);
        var conversation = getConversation(groupId)
        if (conversation != null) {
            return conversation
        }
        conversation = Conversation(groupId)
        mConversationMap[conversation.mGroupId] = conversation

        return conversation
    }

    fun pageEnterConversationPage(groupId: String): Conversation? {
        // The first enter records 1; any later enter records 2, so a third enter still leaves 2
        // rather than 3.
        if (mSessionCountCache.containsKey(groupId)) {
            mSessionCountCache[groupId] = 2;
        } else {
            mSessionCountCache[groupId] = 1;
        }
        return enterConversationPage(groupId)
    }


    /**
     * Full teardown that ignores the page count; pageLeaveConversationPage is the counted path.
     */
    fun leaveConversationPage(groupId: String) {
        logger.i("leave chat page $groupId")
        // The broadcast goes out only when the application context is set, and setPackage keeps it
        // inside this app. The lastMessage extra is left out when there is no conversation or it
        // holds no message.
        TalkInitializer.applicationContext?.let { context ->
            val intent = Intent("com.jalnelix.android.wdb.talk.leave.conversation")
            intent.setPackage(context.packageName)

            val lastMessage = getConversation(groupId)?.lastMessage()
            lastMessage?.let {
                val data = Bundle()
                data.putString("groupId", lastMessage!!.groupId)
                data.putLong("msgId", lastMessage!!.serverMsgId)
                intent.putExtra("lastMessage", data)
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        // Unsubscribe and removal still run when there is no context and no broadcast.
        LinkManager.getInstance().unsubscribe(groupId);


        getConversation(groupId)?.destory();
        // After removal, lookups by this id return null, so history callbacks that arrive late
        // find no conversation and change nothing.
        mConversationMap.remove(groupId)
        mSessionCountCache.remove(groupId)

    }

    fun pageLeaveConversationPage(groupId: String) {
        // Example: two enters give 2, the first leave sets 1 and returns, and the second leave
        // tears down. A group with no count is torn down at once.
        if (mSessionCountCache.containsKey(groupId)) {
            if ((mSessionCountCache[groupId] ?: 0) > 1) {
                mSessionCountCache[groupId] = 1;
                return ;
            }
        }
        leaveConversationPage(groupId)
    }

    /**
     * A message for a group with no open conversation is dropped, but a direct-send message is
     * still reported to MessageSendHelper.
     */
    fun onReceiveNewMessage(groupId: String, message: Message, memberInfo: GroupMemberInfo) {
        val conversation = getConversation(groupId);
        if (conversation != null) {
            conversation.onReceiveNewMessage(message, memberInfo)
        }

        if (message.isSendDirect) {
            MessageSendHelper.onSendSuccess(message)
        }
    }

    fun loadMoreMsg(groupId: String, firstPage: Boolean = false) {
        // Default page size is 20.
        loadMoreMsg(groupId, firstPage, 20)
    }

    fun loadMoreMsg(groupId: String, firstPage: Boolean = false, pageSize: Int) {

        val conversation = getConversation(groupId);
        // With no open conversation, no request is sent.
        conversation?.let {
            val params = HashMap<String, Any>();
            if (!firstPage) {

                // Later pages are anchored on the serverMsgId of the conversation's
                // firstMessage(); if it holds no message, the request has no msgId.
                conversation.firstMessage()?.let { message ->
                    params["msgId"] = message.serverMsgId;
                }
            }

            params["pageSize"] = pageSize;
            params["groupId"] = groupId
            val talkService = ThorManager.getInstance().getService(TalkService::class.java) as TalkService;
            talkService.loadHistoryMessage(params, object : ThorCallback<TalkMessageRes>() {
                override fun onSuccess(status: ThorStatus, result: TalkMessageRes?) {
                    val messageList = ArrayList<Message>()
                    val memberSet = mutableSetOf<GroupMemberInfo>()
                    // Looks the conversation up again, because it may have been left while the
                    // request was pending.
                    val conversation = getConversation(groupId);
                    result?.spaceMessages?.run {
                        if (isNotEmpty()) {
                            forEach { talkMessage ->
                                // 筛选无效消息
                                if (talkMessage.senderInfo == null || TextUtils.isEmpty(talkMessage.senderInfo?.userId) || TextUtils.isEmpty(
                                        groupId
                                    )
                                ) {
                                    // Entries with no sender or no sender userId are skipped
                                    // silently. If every entry is skipped, an empty list is still
                                    // passed on instead of calling onLoadEmpty.
                                    return@forEach
                                }
                                // 群成员
                                val sender = GroupMemberInfo(talkMessage.senderInfo!!.userId).apply {
                                    name = talkMessage.senderInfo!!.userName
                                    headUrl = talkMessage.senderInfo!!.userHeadUrl
                                    identify = talkMessage.senderInfo!!.identify
                                    userExtra = talkMessage.senderInfo!!.userExtra   }.also {
                                    // The same sender object goes into the member set and into the
                                    // message's senderInfo.
                                    memberSet.add(it) }
                                // 消息
                                val messageContent =
                                    AbsMessageContent.getMessageContent(talkMessage.msgType, talkMessage.msgBody ?: "", talkMessage.msgDetail, talkMessage.msgExtra)
                                        Message(talkMessage.senderInfo!!.userId, groupId, messageContent).apply {
                                            serverMsgId = talkMessage.serverMsgId
                                            clientMsgId = talkMessage.clientMsgId
                                            timestamp = talkMessage.msgTime
                                            senderInfo = sender
                                            // Loaded history messages are marked as sent.
                                            this.status = Message.Status.SEND

                                        }.also {

                                            messageList.add(it) }
                            }
                            // The first page fills the conversation; later pages go to
                            // onLoadHistoryMessage.
                            if (firstPage) {
                                conversation?.onFillFirstPageMessage(messageList, memberSet)
                            } else {
                                conversation?.onLoadHistoryMessage(messageList, memberSet)
                            }
                            // Returning here skips the onLoadEmpty call below.
                            return
                        }
                    }
                    // Reached when the result, its list, or the list itself is null or empty.
                    conversation?.onLoadEmpty()

                }

                override fun onFailure(t: ThorException) {
                    logger.e("拉取历史消息失败 ${t.code} ${t.message}")
                    // A failure is reported like an empty page, so the conversation gets the same
                    // signal either way.
                    getConversation(groupId)?.onLoadEmpty()
                }
            })
        }

    }

    fun onLinkConnected() {
        // Iterating a ConcurrentHashMap does not throw if conversations are added or removed
        // during the loop.
        for (entry in mConversationMap.entries.iterator()) {
            entry.value.mConnectListener?.onConnected()
        }
    }

    fun onLinkDisconnect() {
        for (entry in mConversationMap.entries.iterator()) {
            entry.value.mConnectListener?.onDisconnect()
        }
    }

    /**
     * Success does not reset the counter; only enterConversationPage does.
     */
    internal fun enterGroup(groupId: String) {
        LinkManager.getInstance().subscribe(groupId, object : ILinkSendCallback{
            override fun onSuccess() {
                logger.d("订阅成功：$groupId");
            }

            override fun onFailed(code: Int, msg: String?) {
                logger.d("订阅失败 重试次数：$subRetryCount 错误信息：$code $msg ");
                // Retries at once for counts 0, 1 and 2, so one entry makes at most four attempts
                // in total.
                if (subRetryCount < 3) {
                    subRetryCount++;
                    enterGroup(groupId);
                }

            }
        });
    }
}
