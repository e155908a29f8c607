/*
 * Shares a ShareBean into a group chat. It builds a card whose content type depends on msgType,
 * attaches the bean's JSON attributes, and tracks the click. The card goes through the group's
 * Conversation when one exists, or straight through MessageSendHelper otherwise. The card's
 * callback shows a result toast on the UI thread and, only on success, sends the optional extra
 * text by the same route the card took. The callbacks for the extra text only log.
 */
package com.jalnelix.android.wdb.talk.util

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.talk.conversation.Conversation
import com.jalnelix.android.wdb.talk.conversation.ConversationManager
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.CommonCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.FeedCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.GoodCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.JoinGroupCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.conversation.message.PersonCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.ShopCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.TextMessageContent
import com.jalnelix.android.wdb.talk.model.ShareBean
import com.jalnelix.androd.lib.toast.ToastManager

object ShareMessageHelper {

    /**
     * Sends shareBean as a card to groupId. Once the card is accepted, otherMessage follows as a
     * separate text if it is non-empty.
     */
    fun shareMessage(activity: FragmentActivity, shareBean: ShareBean, groupId: String, otherMessage: String) {
        val selfInfo = UserInfoHelper.getNickName()
        val cardMessage: AbsMessageContent
        // 102 gives a goods card with the plain title. 103 and 104 put the "[链接]" prefix before
        // the title. 105 to 107 use fixed summaries. Any other code gives a common card with the
        // prefixed title.
        when (shareBean.msgType) {
            102 -> cardMessage = GoodCardMessageContent(shareBean.title)
            103 -> cardMessage = FeedCardMessageContent("[链接]${shareBean.title}")
            104 -> cardMessage = ShopCardMessageContent("[链接]${shareBean.title}")
            105 -> cardMessage = JoinGroupCardMessageContent("[链接]分享了一个群聊")
            106 -> cardMessage = PersonCardMessageContent("[链接]分享了一个玩家")
            107 -> cardMessage = CommonCardMessageContent("[链接]分享了一个活动")
            else -> cardMessage = CommonCardMessageContent("[链接]${shareBean.title}")
        }
        val map = hashMapOf<String, Any>()
        // The raw msgType is recorded as pageType in the tracking event.
        map["pageType"] = shareBean.msgType
        WDUT.trackClickEvent("spaceSendShare", map)
        // The bean is serialized with fastjson, then parsed into the card's detail attributes.
        cardMessage.msgDetail = JsonUtils.parseAttributes(JSON.toJSONString(shareBean))
        // The sender id is empty when no user is logged in. On the MessageSendHelper path, send()
        // then rejects the message with -1, which the callback shows as a failure toast.
        val msg = Message(UserInfoHelper.getUserId(), groupId, cardMessage)
        val conversation = ConversationManager.getConversation(groupId)
        if (conversation != null) {
            conversation.sendMessage(msg, ShareCardCallback(activity, conversation, otherMessage, groupId))
        } else {
            MessageSendHelper.send(msg, ShareFallbackCallback(activity, otherMessage, groupId))
        }
    }

    /**
     * Keeps the Conversation so that the follow-up text goes through the same route as the card.
     */
    class ShareCardCallback(private val activity: FragmentActivity, private val conversation: Conversation,
                            private val otherMessage: String, val groupId: String) : MessageSendHelper.SendCallback {
        /**
         * This runs for every result code, failures included; only an accepted card (200000) is
         * told as shared and followed by the text. The toast is posted to the UI thread because
         * the callback can run on a sender thread.
         */
        override fun callback(respCode: Int, respDetail: String) {
            val logger = UserInfoHelper.getLogger()
            logger.d("sendMsg cardMessage $respCode----$respDetail")
            if (respCode != 200000) {
                activity.runOnUiThread { ToastManager.appDefaultToast(AppUtil.getAppContext(), "分享失败") }
                return
            }
            activity.runOnUiThread(ShareCardToast)
            sendText(conversation, otherMessage, groupId)
        }

        /**
         * A single stateless Runnable that is reused for every success toast.
         */
        object ShareCardToast : Runnable {
            override fun run() {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "分享成功")
            }
        }
    }

    /**
     * Used when no Conversation exists for the group. It passes null to sendText, so the text also
     * goes through MessageSendHelper.
     */
    class ShareFallbackCallback(private val activity: FragmentActivity, private val otherMessage: String,
                                val groupId: String) : MessageSendHelper.SendCallback {
        override fun callback(respCode: Int, respDetail: String) {
            val logger = UserInfoHelper.getLogger()
            logger.d("sendMsg cardMessage $respCode----$respDetail")
            if (respCode != 200000) {
                activity.runOnUiThread { ToastManager.appDefaultToast(AppUtil.getAppContext(), "分享失败") }
                return
            }
            activity.runOnUiThread(ShareFallbackToast)
            sendText(null, otherMessage, groupId)
        }

        object ShareFallbackToast : Runnable {
            override fun run() {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "分享成功")
            }
        }
    }

    /**
     * An empty text sends nothing. Otherwise a new message from the current user goes to the same
     * group.
     */
    private fun sendText(conversation: Conversation?, text: String, groupId: String) {
        if (!TextUtils.isEmpty(text)) {
            val textContent = TextMessageContent(text)
            val textMessage = Message(UserInfoHelper.getUserId(), groupId, textContent)
            if (conversation != null) {
                conversation.sendMessage(textMessage, TextSendCallback())
            } else {
                MessageSendHelper.send(textMessage, TextSendFallbackCallback())
            }
        }
    }

    /**
     * Only logs the result, so a failed follow-up text shows no toast.
     */
    class TextSendCallback : MessageSendHelper.SendCallback {
        override fun callback(respCode: Int, respDetail: String) {
            val logger = UserInfoHelper.getLogger()
            logger.d("sendMsg textMessage $respCode----$respDetail")
        }
    }

    /**
     * Same as TextSendCallback, but used for texts sent through MessageSendHelper.
     */
    class TextSendFallbackCallback : MessageSendHelper.SendCallback {
        override fun callback(respCode: Int, respDetail: String) {
            val logger = UserInfoHelper.getLogger()
            logger.d("sendMsg textMessage $respCode----$respDetail")
        }
    }
}
