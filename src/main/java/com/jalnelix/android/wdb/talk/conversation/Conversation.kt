package com.jalnelix.android.wdb.talk.conversation

import com.jalnelix.android.wdb.talk.conversation.message.IMessageChangeListener
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.util.MessageSendHelper
import com.jalnelix.android.wdb.talk.util.TalkUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 一个群会话：消息列表（按 serverMsgId 升序，未发送成功的排在最后）、群成员缓存、自己和群的信息、禁言状态。
 * Changes arrive from the link and sender threads; the list is changed and the listeners are told
 * on the main thread, where the page's LiveData is set.
 */
class Conversation(val mGroupId: String) {

    var mSelfInfo: GroupMemberInfo? = null
    lateinit var mGroupInfo: GroupInfo
    var mConnectListener: IConnectListener? = null
    var conversationListener: IConversationListener? = null

    /**
     * Bit set: 1 group banned, 2 user banned, 4 group risk punished, 8 user risk punished.
     */
    var bannedType = 0
    var unBannedTime = 0

    private val messages = ArrayList<Message>()
    private val members = HashMap<String, GroupMemberInfo>()
    private val messageChangeListeners = CopyOnWriteArrayList<IMessageChangeListener>()

    interface IConnectListener {
        fun onConnected()
        fun onDisconnect()
    }

    interface IConversationListener {
        fun onBannedStateChanged(isBanned: Boolean, operator: String, isUser: Boolean, opTime: Int)
        fun onLeaveGroup(reason: Int)
        fun onUserInfoChange(member: GroupMemberInfo)
        fun onGroupMemberCountChange(count: Int)
        fun onGroupInfoChange(name: String, intro: String, icon: String)
    }

    fun isGroupInfoInitialized() = ::mGroupInfo.isInitialized

    fun isBanned() = bannedType != 0

    fun showBannedDialog() = bannedType and (2 or 8) != 0

    fun getBannedDetail(): String = when {
        bannedType and 4 != 0 -> "该群因违规，已全群禁言"
        bannedType and 8 != 0 -> "你已被平台禁言"
        bannedType and 2 != 0 -> if (unBannedTime > 0) "你已被禁言，${unBannedTime}天后解除禁言" else "你已被禁言"
        bannedType and 1 != 0 -> "全员禁言中"
        else -> ""
    }

    fun addMessageChangeListener(listener: IMessageChangeListener) {
        messageChangeListeners.addIfAbsent(listener)
    }

    fun removeMessageChangeListener(listener: IMessageChangeListener) {
        messageChangeListeners.remove(listener)
    }

    fun getGroupMemberInfo(userId: String): GroupMemberInfo? = synchronized(members) { members[userId] }

    fun addOrModifyGroupMember(member: GroupMemberInfo) {
        synchronized(members) { members[member.mId] = member }
    }

    fun getAllMessage(): List<Message> = synchronized(messages) { ArrayList(messages) }

    fun firstMessage(): Message? = synchronized(messages) { messages.firstOrNull() }

    fun lastMessage(): Message? = synchronized(messages) { messages.lastOrNull() }

    /**
     * The message shows at once with its sending state; a resent message (already in the list)
     * is not added again. The list is told again when the send succeeds or fails.
     */
    @JvmOverloads
    fun sendMessage(message: Message, callback: MessageSendHelper.SendCallback? = null) {
        TalkUtils.postTaskSafely {
            val isNew = synchronized(messages) { !messages.contains(message) && messages.add(message) }
            if (isNew) {
                notifyChange(listOf(message), isNew = true, isFirstPage = false)
            } else {
                notifyUpdate(message)
            }
        }
        MessageSendHelper.send(message, object : MessageSendHelper.SendCallback {
            override fun callback(respCode: Int, respDetail: String) {
                TalkUtils.postTaskSafely {
                    synchronized(messages) { messages.sortBy { it.serverMsgId } }
                    notifyUpdate(message)
                }
                callback?.callback(respCode, respDetail)
            }
        })
    }

    /**
     * A message the server already holds here (by server id, or this client's own by client id)
     * replaces the local copy instead of being added twice.
     */
    fun onReceiveNewMessage(message: Message, memberInfo: GroupMemberInfo) {
        addOrModifyGroupMember(memberInfo)
        if (message.isBlackUser()) {
            return
        }
        TalkUtils.postTaskSafely {
            val known = synchronized(messages) {
                val index = messages.indexOfFirst { it == message || it.serverMsgId == message.serverMsgId }
                if (index >= 0) {
                    messages[index] = message
                } else {
                    messages.add(message)
                }
                messages.sortBy { it.serverMsgId }
                index >= 0
            }
            if (known) {
                notifyUpdate(message)
            } else {
                notifyChange(listOf(message), isNew = true, isFirstPage = false)
            }
        }
    }

    /**
     * The newest page replaces the messages held so far; those newer than the page (sent or
     * received after it was read, or not yet accepted by the server) stay after it.
     */
    fun onFillFirstPageMessage(list: List<Message>, memberSet: Set<GroupMemberInfo>) {
        memberSet.forEach { addOrModifyGroupMember(it) }
        val page = list.filter { !it.isBlackUser() }.sortedBy { it.serverMsgId }
        TalkUtils.postTaskSafely {
            synchronized(messages) {
                val newest = page.lastOrNull()?.serverMsgId ?: Long.MIN_VALUE
                val newer = messages.filter { it.serverMsgId > newest }
                messages.clear()
                messages.addAll(page)
                messages.addAll(newer)
            }
            notifyChange(page, isNew = false, isFirstPage = true)
        }
    }

    /**
     * An older page goes before the messages held; the ones already held are left out.
     */
    fun onLoadHistoryMessage(list: List<Message>, memberSet: Set<GroupMemberInfo>) {
        memberSet.forEach { addOrModifyGroupMember(it) }
        TalkUtils.postTaskSafely {
            val older = synchronized(messages) {
                val firstId = messages.firstOrNull()?.serverMsgId ?: Long.MAX_VALUE
                list.filter { !it.isBlackUser() && it.serverMsgId < firstId }.sortedBy { it.serverMsgId }.also { messages.addAll(0, it) }
            }
            notifyChange(older, isNew = false, isFirstPage = false)
        }
    }

    fun onLoadEmpty() {
        TalkUtils.postTaskSafely {
            notifyChange(emptyList(), isNew = false, isFirstPage = synchronized(messages) { messages.isEmpty() })
        }
    }

    /**
     * The recall is kept in the message's extra under "recall", where the message content reads it.
     */
    fun onMessageRecall(serverMsgId: Long, canReedit: Int, recallerId: String?, recallerName: String?) {
        TalkUtils.postTaskSafely {
            val message = synchronized(messages) { messages.firstOrNull { it.serverMsgId == serverMsgId } } ?: return@postTaskSafely
            message.messageContent.setExtra("recall", hashMapOf<String, Any?>(
                "hasRecall" to 1,
                "canReedit" to canReedit,
                "recallerId" to recallerId,
                "recallerName" to recallerName
            ))
            notifyUpdate(message)
        }
    }

    fun destory() {
        messageChangeListeners.clear()
        mConnectListener = null
        conversationListener = null
        synchronized(messages) { messages.clear() }
    }

    private fun notifyChange(change: List<Message>, isNew: Boolean, isFirstPage: Boolean) {
        val all = getAllMessage()
        messageChangeListeners.forEach { it.onMessageChange(all, change, isNew, isFirstPage) }
    }

    private fun notifyUpdate(message: Message) {
        val position = synchronized(messages) { messages.indexOf(message) }
        if (position >= 0) {
            messageChangeListeners.forEach { it.onMessageUpdate(position, 1) }
        }
    }
}
