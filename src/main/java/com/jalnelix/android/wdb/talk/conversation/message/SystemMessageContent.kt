/*
 * A text-based system message whose msgDetail can carry link text, a target URL and a link color.
 * Each getter has a fallback when its entry is missing.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.jalnelix.android.wdb.talk.R

class SystemMessageContent(msgBody: String) : TextMessageContent(msgBody) {
    override fun getMessageType(): MessageType {
        return MessageType.SYSTEM
    }

    fun getLinkUrlText(): String {
        // Falls back to a fixed default label when "hyperlinksText" is missing or not a String.
        return getDetail("hyperlinksText") as? String ?: "链接"
    }

    fun getJumpUrl(): String {
        return getDetail("hyperlinksUrl") as? String ?: ""
    }

    /**
     * The color is stored without the leading '#', so "FF0000" becomes "#FF0000". An invalid value
     * makes Color.parseColor throw IllegalArgumentException, and an empty or missing one uses the
     * resource color.
     */
    fun getColor(context: Context): Int {
        val colorString = msgDetail?.get("hyperlinksColor") as? String
        return if (!TextUtils.isEmpty(colorString)) {
            Color.parseColor("#$colorString")
        } else {
            ContextCompat.getColor(context, R.color.wdb_talk_system_message_link)
        }
    }
}
