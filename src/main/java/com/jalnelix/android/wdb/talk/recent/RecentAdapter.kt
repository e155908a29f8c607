/*
 * Binds each TalkGroupBean to a recent-conversation row and sends a tap to the chat screen.
 * onCreateDefViewHolder inflates the row, and RecentViewHolder looks up its views once. convert
 * then sets every view from the bean, so a recycled row keeps nothing from its previous bean.
 * Unread count and mute state choose between a numeric badge and a plain dot. The click listener
 * builds route parameters from the bean and zeroes its unread count before navigating.
 */
package com.jalnelix.android.wdb.talk.recent

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnelix.android.wdb.route.RouteUtils
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.util.TimeFormatter
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.qualator.wdimage.imagelib.view.WdImageView

/**
 * 描述：最近会话列表Adapter
 */

class RecentAdapter : BaseQuickAdapter<TalkGroupBean>() {

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = getItemView(R.layout.wdb_talk_recent_item, parent)
        return RecentViewHolder(view)
    }

    protected override fun convert(helper: BaseViewHolder, bean: TalkGroupBean, position: Int) {

        val recentVH = helper as RecentViewHolder

        recentVH.headImage?.load(bean.groupImg)

        recentVH.nameView?.text = bean.groupName

        // The official label is shown only when official is 0; any other value hides it.
        recentVH.officialLabel?.visibility = if (bean.official == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        recentVH.failedIcon?.visibility = if (bean.failed) {
            View.VISIBLE
        } else {
            View.GONE
        }

        recentVH.msgView?.text = bean.lastMsg

        val specialInfoList = bean.specialInfoList
        // The plain lastMsg set above is replaced here. Each entry overwrites the text, so with
        // several entries only the last one's prefix shows. The span colors just the prefix: a
        // 4-character text colors indices 0–3 and leaves lastMsg uncolored.
        if (specialInfoList != null && !specialInfoList.isEmpty()) {
            for (specialInfo in specialInfoList) {
                val specialMsg = SpannableString("${specialInfo.text}${bean.lastMsg}")
                specialMsg.setSpan(ForegroundColorSpan(parseColor(recentVH.itemView.context, specialInfo.color)), 0, specialInfo.text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                recentVH.msgView?.text = specialMsg
            }
        }

        // Unread and not muted shows the count badge. Unread and muted shows the dot below
        // instead. With no unread messages, both stay hidden.
        recentVH.unreadCountView?.visibility = if (bean.unReadCount > 0 && bean.noDisturb == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Counts above 99 are capped, e.g. 150 shows "99+". The text is set even while the badge
        // is hidden.
        recentVH.unreadCountView?.text = if (bean.unReadCount > 99) {
            "99+"
        } else {
            "${bean.unReadCount}"
        }

        // Formats lastMsgTime relative to the current clock at bind time. The text changes only
        // when the row is bound again.
        recentVH.timeView?.text = TimeFormatter.formatRelativeTime(System.currentTimeMillis(), bean.lastMsgTime)

        recentVH.disturbIcon?.visibility = if (bean.noDisturb > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        recentVH.unreadDotView?.visibility = if (bean.unReadCount > 0 && bean.noDisturb > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        bindClickListener(recentVH, bean, position)
    }

    /**
     * An empty color string falls back to the module's main color resource. Any other string goes
     * straight to Color.parseColor.
     */
    private fun parseColor(context: Context, color: String): Int {
        if (!TextUtils.isEmpty(color)) {
            return Color.parseColor(color)
        } else {
            return ContextCompat.getColor(context, R.color.wdb_talk_main_color)
        }
    }

    /**
     * A new listener on each bind captures the bean now shown, so a recycled row never opens a
     * previous conversation.
     */
    private fun bindClickListener(recentVH: RecentViewHolder, bean: TalkGroupBean, position: Int) {
        recentVH.itemView.setOnClickListener(RecentItemClickListener(bean))
    }

    /**
     * Views come from findViewById and may be null if an id is absent from the layout. For that
     * reason convert only touches them through safe calls.
     */
    class RecentViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var headImage: WdImageView? = null
            private set
        var nameView: TextView? = null
            private set
        var officialLabel: TextView? = null
            private set
        var failedIcon: ImageView? = null
            private set
        var msgView: TextView? = null
            private set
        var timeView: TextView? = null
            private set
        var unreadCountView: TextView? = null
            private set
        var unreadDotView: TextView? = null
            private set
        var disturbIcon: ImageView? = null
            private set

        init {
            bindViews(itemView)
        }

        private fun bindViews(itemView: View) {
            headImage = itemView.findViewById(R.id.recentHeadIV)
            nameView = itemView.findViewById(R.id.recentNameTV)
            officialLabel = itemView.findViewById(R.id.recentLabelOfficialTV)
            msgView = itemView.findViewById(R.id.recentMsgTV)
            failedIcon = itemView.findViewById(R.id.recentFailedIV)
            timeView = itemView.findViewById(R.id.recentTimeTV)
            unreadCountView = itemView.findViewById(R.id.recentUnreadCountTV)
            unreadDotView = itemView.findViewById(R.id.recentUnreadDotTV)
            disturbIcon = itemView.findViewById(R.id.recentDisturbingIV)
        }
    }

    private class RecentItemClickListener(private val bean: TalkGroupBean) : View.OnClickListener {

        override fun onClick(v: View) {

            // A linked map keeps the parameters in insertion order. Numeric fields are passed as
            // strings, while spaceId, groupId and groupName go in as they are.
            val params: LinkedHashMap<String, Any> = linkedMapOf()
            params["spaceId"] = bean.spaceId
            params["groupId"] = bean.groupId
            params["groupName"] = bean.groupName
            params["lastMsgId"] = "${bean.lastMsgId}"
            params["unReadCount"] = "${bean.unReadCount}"
            params["official"] = "${bean.official}"
            params["discuss"] = "${bean.discuss}"

            // Zeroed only after unReadCount is copied into params, so the chat screen still gets
            // the old count. Once rebound, the row shows neither badge nor dot.
            bean.unReadCount = 0

            RouteUtils.route(v.context, RouteUtils.getRouteURL("talk_chat", params))
        }
    }

}
