/*
 * Holds the in-memory recent-conversation list, fetches pages from the server and feeds each
 * outcome back into the polling loop. refresh, loadOlder and loadNewer all go through loadGroups.
 * That method takes a cursor from one end of the list, merges the response into groupList,
 * overlays newer locally stored messages and reports to resultCallback. A non-empty newer page
 * triggers another silent fetch at once and resets the backoff. An empty newer page, or a failed
 * refresh or newer load, counts toward backoff and reschedules. Ordering and duplicate removal
 * rely on TalkGroupBean's comparison and equality.
 */
package com.jalnelix.android.wdb.talk.recent

import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.talk.db.TalkDao
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupRes
import com.jalnelix.android.wdb.talk.util.UserInfoHelper

/**
 * 描述：最近会话列表数据Manager
 */

class RecentListManager {

    /**
     * Receives a success flag and a message. On failure, the message is the exception's
     * description.
     */
    private var resultCallback: ((Boolean, String) -> Unit)? = null

    private val logger = UserInfoHelper.getLogger()

    companion object {
        val instance by lazy { RecentListManager() }
    }

    /**
     * Scratch buffer for one merge; it is cleared at the start of every successful response.
     */
    private val fetchedGroups = mutableListOf<TalkGroupBean>()
    val groupList = mutableListOf<TalkGroupBean>()

    /**
     * Sent with the next request of any type, then cleared, so it goes out at most once.
     */
    private var pendingReadMessage: Message? = null

    fun setResultCallback(callback: (Boolean, String) -> Unit) {
        this.resultCallback = callback
    }

    fun refresh() {
        PollingManager.instance.startPolling()
        loadGroups(0)
    }

    fun loadOlder() {
        loadGroups(1)
    }

    fun loadNewer() {
        loadGroups(2)
    }

    fun clearGroups() {
        PollingManager.instance.stopPolling()
        fetchedGroups.clear()
        groupList.clear()
    }

    fun setPendingReadMessage(msg: Message) {
        this.pendingReadMessage = msg
    }

    private fun applyLocalMessages() {
        val userId = UserInfoHelper.getUserId() ?: return
        val latestLocalMessages = TalkDao.queryLatestMessages(userId) ?: return

        groupList.forEach { group ->

            latestLocalMessages.forEach { message ->

                if (group.groupId == message.groupId && group.lastMsgId < message.serverMsgId) {

                    group.lastMsg = message.getMessageData()
                    if (message.serverMsgId < Long.MAX_VALUE) {
                        group.lastMsgId = message.serverMsgId
                        group.lastMsgTime = message.timestamp
                    }
                    group.failed = true
                }
            }
        }

        // Re-sorted because the overlay may have changed the fields the beans compare on.
        groupList.sort()
    }

    // type：0 刷新，1 加载更早的会话，2 加载更新的会话
    private fun loadGroups(type: Int, silent: Boolean = false) {
        val params = hashMapOf<String, Any>()
        // The cursor is the last row's lastMsgId for older pages and the first row's for newer
        // pages. Refresh, or any load on an empty list, uses Long.MAX_VALUE.
        val msgId = when {
            groupList.isNotEmpty() -> {
                when (type) {
                    1 -> {
                        groupList.last().lastMsgId
                    }
                    2 -> {
                        groupList.first().lastMsgId
                    }
                    else -> Long.MAX_VALUE
                }
            }
            else -> Long.MAX_VALUE
        }
        params["msgId"] = msgId
        params["newWay"] = true  // 是否使用新版本
        // Only a newer load with a real cursor sends type 0 with pageSize 100. Everything else
        // sends type 1 with pageSize 20, so a newer load on an empty list asks exactly what a
        // refresh does.
        val serverType = when (type) {
            2 -> if (msgId == Long.MAX_VALUE) {
                1
            } else {
                0
            }
            else -> 1
        }
        params["type"] = serverType
        params["pageSize"] = if (serverType == 1) 20 else 100

        pendingReadMessage?.let {
            params["readGroupId"] = it.groupId
            params["readMsgId"] = it.serverMsgId
            pendingReadMessage = null
        }
        ThorManager.getInstance().getService(TalkService::class.java).getUserGroupList(params, object : ThorCallback<TalkGroupRes>() {
            override fun onSuccess(status: ThorStatus, res: TalkGroupRes?) {
                fetchedGroups.clear()

                // A refresh drops the old list, so only the new page remains.
                if (type == 0) {
                    groupList.clear()
                }

                res?.invalidGroups?.let { invalidGroups ->
                    if (invalidGroups.isNotEmpty()) {
                        for (invalidGroup in invalidGroups) {
                            // Removal matches by TalkGroupBean equality against a bean that
                            // carries only this groupId.
                            groupList.remove(TalkGroupBean().apply {
                                this.groupId = invalidGroup
                            })
                        }
                    }
                }

                res?.groupInfos?.let { groupInfos ->
                    if (groupInfos.isNotEmpty()) {

                        // Fetched beans go in ahead of existing ones, and distinct keeps the first
                        // of equal entries, so the server's copy replaces the stale row before
                        // sorting.
                        fetchedGroups.addAll(groupInfos)

                        fetchedGroups.addAll(groupList)

                        groupList.clear()

                        groupList.addAll(fetchedGroups.distinct().sorted())
                    }
                }

                // Older loads leave polling untouched. Refresh starts the timer.
                if (type == 0) {
                    PollingManager.instance.scheduleNextPoll()
                } else if (type == 2) {
                    // A non-empty newer page fetches again at once, using the new first row as
                    // cursor. It then returns, skipping the overlay and callback, so the UI hears
                    // only when the chain ends. For example: 5 groups, then a silent empty page,
                    // leads to no backoff count and a 2 s reschedule.
                    if (res?.groupInfos?.isNotEmpty() == true) {
                        loadGroups(type, true)
                        PollingManager.instance.resetInterval()
                        return
                    } else {
                        if (!silent) {
                            PollingManager.instance.increaseNoDataCount()
                        }
                        PollingManager.instance.scheduleNextPoll()
                    }
                }

                applyLocalMessages()

                resultCallback?.invoke(true, "请求成功")
            }

            // A failed refresh or newer load counts as an empty round, even a silent one, and
            // reschedules. A failed older load only reports.
            override fun onFailure(exception: ThorException) {
                when (type) {
                    0,
                    2 -> {
                        PollingManager.instance.increaseNoDataCount()
                        PollingManager.instance.scheduleNextPoll()
                    }
                }
                resultCallback?.invoke(false, exception.description)
            }
        })
    }
}
