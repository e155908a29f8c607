/*
 * Turns each delayed timer message into one poll, dropping any other queued timer message.
 */
package com.jalnelix.android.wdb.talk.recent

import android.os.Handler
import android.os.Message

/**
 * 描述：轮询消息处理器
 */
internal class PollingHandler : Handler() {

    override fun handleMessage(msg: Message) {
        removeMessages(0)
        PollingManager.instance.poll()
    }

}
