/*
 * Runs a timed loop with backoff that asks RecentListManager for newer conversations.
 * pollingStatus gates poll(), and the handler's what-0 message is the one timer; each
 * scheduleNextPoll replaces it. RecentListManager reports each round back through
 * increaseNoDataCount, resetInterval and scheduleNextPoll, so the loop goes on only while those
 * callbacks keep rescheduling. startPolling arms the state without polling; the first timer is set
 * once a refresh response arrives.
 */
package com.jalnelix.android.wdb.talk.recent

import com.jalnelix.android.wdb.talk.util.UserInfoHelper

/**
 * 描述：轮询管理器
 */
class PollingManager {

    private val logger = UserInfoHelper.getLogger()

    companion object {
        val instance by lazy { PollingManager() }
    }

    private val intervalStep = 2 * 1000L

    private var intervalTime = 2 * 1000L

    private var noDataCount = 0

    // 轮询状态：0 运行中，1 暂停，2 停止
    private var pollingStatus = 2

    private val handler = PollingHandler()

    //开启轮训
    fun startPolling() {
        logger.i("开始轮询 pollingStatus: $pollingStatus, intervalTime: $intervalTime,  noDataCount: $noDataCount")
        handler.removeMessages(0)
        pollingStatus = 0
        intervalTime = 2 * 1000L
        noDataCount = 0
    }

    //重启轮训
    fun restartPolling() {
        logger.i("重启轮询 pollingStatus: $pollingStatus, intervalTime: $intervalTime,  noDataCount: $noDataCount")
        pollingStatus = 0
        intervalTime = 2 * 1000L
        noDataCount = 0
        poll()
    }

    //下一次轮训
    fun scheduleNextPoll() {
        logger.i("准备下一次轮询请求 pollingStatus: $pollingStatus, intervalTime: $intervalTime,  noDataCount: $noDataCount")
        handler.removeMessages(0)
        handler.sendEmptyMessageDelayed(0, intervalTime)
    }

    //暂停轮训
    fun pausePolling() {
        logger.i("暂停轮询 pollingStatus: $pollingStatus, intervalTime: $intervalTime,  noDataCount: $noDataCount")
        handler.removeMessages(0)
        pollingStatus = 1
    }

    //停止轮训
    fun stopPolling() {
        logger.i("停止轮询 pollingStatus: $pollingStatus, intervalTime: $intervalTime,  noDataCount: $noDataCount")
        handler.removeMessages(0)
        pollingStatus = 2
        intervalTime = 2 * 1000L
        noDataCount = 0
    }

    //重置轮训间隔时间
    fun resetInterval() {
        this.intervalTime = 2 * 1000L
        this.noDataCount = 0
    }

    //增加无数据次数
    fun increaseNoDataCount() {
        this.noDataCount++
    }

    //执行轮询
    fun poll() {
        // Paused (1) and stopped (2) states make a poll a no-op.
        if (pollingStatus != 0) return
        // Three empty rounds add 2 s to the interval: 2 s, 4 s, 6 s, 8 s, 10 s. The next step to
        // 12 s is over 10 s and wraps back to 4 s.
        if (noDataCount >= 3) {
            intervalTime += intervalStep
            noDataCount = 0
        }
        if (intervalTime > 10 * 1000) {
            intervalTime = 4 * 1000L
        }
        RecentListManager.instance.loadNewer()
    }

}
