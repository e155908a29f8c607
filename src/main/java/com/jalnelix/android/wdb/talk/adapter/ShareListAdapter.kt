/*
 * Shows a list of TalkGroupBean groups, each row with the group image and name, and opens a share
 * dialog for the adapter's one shareBean aimed at the tapped group. The base adapter creates rows
 * through onCreateDefViewHolder and binds them through convert, which hands each row to
 * ViewHolder.bindData together with the same shareBean. The tap listener chooses the dialog from
 * shareBean's msgType: 103 opens ShareFeedDialog, and every other value, including a null
 * shareBean, opens ShareCommonDialog.
 */
package com.jalnelix.android.wdb.talk.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.model.ShareBean
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.ui.view.dialog.ShareCommonDialog
import com.jalnelix.android.wdb.talk.ui.view.dialog.ShareFeedDialog
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.qualator.wdimage.imagelib.view.WdImageView

public class ShareListAdapter (private var shareBean: ShareBean?) : BaseQuickAdapter<TalkGroupBean>() {

    override fun convert(holder: BaseViewHolder?, item: TalkGroupBean?, position: Int) {
        bindItem(holder, item, position)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return ViewHolder(getItemView(R.layout.wdb_talk_item_share_list, parent))
    }

    /**
     * The cast works only for holders made by onCreateDefViewHolder; any other BaseViewHolder
     * subtype here would throw ClassCastException.
     */
    protected fun bindItem(holder: BaseViewHolder?, bean: TalkGroupBean?, position: Int) {
        (holder as ViewHolder).bindData(position, holder.itemView, bean, shareBean)
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private var headImage: WdImageView?
        private var nameText: TextView?
        fun bindData(position: Int, convertView: View, bean:TalkGroupBean?, shareBean: ShareBean?) {
            headImage?.load(bean?.groupImg)
            nameText?.text = bean?.groupName
            // A new listener is set on every bind, so a recycled row always shares the bean it
            // currently shows and not the one it showed before.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A null shareBean makes msgType null, which matches no listed value and falls
                    // through to the else branch.
                    when (shareBean?.msgType) {
                        103 -> {
                            // Each branch needs the row's context to be a FragmentActivity,
                            // because the dialog is shown through its supportFragmentManager; any
                            // other context throws ClassCastException on tap.
                            val activity = view.context as FragmentActivity
                            val shareFeedDialog =
                                ShareFeedDialog(shareBean, bean, activity)
                            shareFeedDialog.show(activity.supportFragmentManager, "shareFeedDialog")
                        }
                        // These five types open the same ShareCommonDialog with the same tag as
                        // the else branch, so the only type handled differently is 103.
                        102, 107, 104, 106, 105 -> {
                            val activity = view.context as FragmentActivity
                            val itemShareDialog =
                                ShareCommonDialog(shareBean, bean, activity)
                            itemShareDialog.show(activity.supportFragmentManager, "shareCommonDialog")
                        }
                        else -> {
                            val activity = view.context as FragmentActivity
                            val commonShareDialog =
                                ShareCommonDialog(shareBean, bean, activity)
                            commonShareDialog.show(activity.supportFragmentManager, "shareCommonDialog")
                        }
                    }

                }
            })
        }

        /**
         * Runs after the property declarations, which have no initializers, so the views are
         * looked up once per holder; if an id is missing from the layout, the field stays null and
         * the safe calls in bindData skip it.
         */
        init {
            headImage = itemView.findViewById(R.id.iv_head)
            nameText = itemView.findViewById(R.id.tv_name)
        }
    }



}
