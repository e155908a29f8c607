/*
 * Big emoji content that reads its face URL, group name and key from the detail map and builds a
 * local cache path from them; it never waits before sending.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import com.fenvolin.lib.im.emoji.FaceManager
import java.io.Serializable

/**
 * 大表情，getFilePath返回本地缓存路径，getFaceItemUrl返回网络地址
 */
class BigEmojiMessageContent(msgBody: String) : AbsMessageContent(msgBody), Serializable {
    override fun waitAndPerSend(): Boolean {
        return false
    }

    override fun getMessageType(): MessageType {
        return MessageType.BIG_EMOJI
    }

    fun getFaceItemUrl(): String? {
        return msgDetail?.get("faceItemUrl") as? String
    }

    fun getFaceGroupName(): String? {
        return msgDetail?.get("faceGroupName") as? String
    }

    fun getFaceKey(): String? {
        return msgDetail?.get("faceKey") as? String
    }

    fun getFilePath(): String {
        // No separator is added after the cache directory, and a missing group or key appears as
        // the text null, so group a and key b give the directory followed by a/b.
        return FaceManager.getInstance().cacheDirPath +
                getFaceGroupName() + "/" + getFaceKey()
    }
}
