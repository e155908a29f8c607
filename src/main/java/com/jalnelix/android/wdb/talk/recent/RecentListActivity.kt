/*
 * Hosts the recent-conversation list by placing a RecentListFragment in recentContainer when views
 * are set up. Only when BPluginDebugUtil reports debug, it adds two title-bar buttons whose
 * dialogs join or leave a group through GroupManager. On destroy it clears RecentListManager's
 * groups and then sends a synchronous local refresh broadcast. finish and the start-activity
 * overrides report to ActivityStore.
 */
package com.jalnelix.android.wdb.talk.recent

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.wdb.business.tool.FontUtils
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.base.BaseAc
import com.jalnelix.android.wdb.talk.ui.view.GroupActionDialog
import com.vidan.android.navtomain.ActivityStore
import com.qualator.android.lib.navcpt.NavAuth
import kotlinx.android.synthetic.main.wdb_talk_activity_recent.*

/**
 * 消息最近聊天列表入口
 */
@NavAuth
class RecentListActivity : BaseAc() {

    private lateinit var mFragment: RecentListFragment
    // Reassigned on every tap of its button; the confirm callback reads ids from whichever dialog
    // this field holds at that moment.
    private lateinit var testJoinGroupDialog: GroupActionDialog
    private lateinit var testExitGroupDialog: GroupActionDialog

    override fun getLayoutId(): Int {
        return R.layout.wdb_talk_activity_recent
    }

    override fun initViews() {
        addFragment()
        FontUtils.changeViewFont(recentTitleBar.commonTitle, Typeface.BOLD)
        // Outside debug the dialog methods are never reached, so both dialog fields stay
        // uninitialised.
        if (BPluginDebugUtil.isDebug()) {
            recentTitleBar.addTextWidget(CommonTitlebar.Position.Right, "加群",object  : View.OnClickListener{
                override fun onClick(v: View?) {
                    showJoinGroupDialog()
                }

            })
            recentTitleBar.addTextWidget(CommonTitlebar.Position.Right, "退群",object : View.OnClickListener{
                override fun onClick(v: View?) {
                    showExitGroupDialog()
                }

            })
        }
    }

    private fun addFragment() {
        mFragment = RecentListFragment()
        val bundle = Bundle()
        // The fragment receives an empty Bundle, so its arguments are non-null but carry no keys.
        mFragment.arguments = bundle
        // replace leaves only this fragment in the container, tagged with its class name;
        // commitAllowingStateLoss lets the commit proceed even after state has been saved.
        supportFragmentManager.beginTransaction().replace(R.id.recentContainer, mFragment, mFragment.javaClass.name)
            .commitAllowingStateLoss()
    }

    private fun showJoinGroupDialog() {
        testJoinGroupDialog = GroupActionDialog(this)
        testJoinGroupDialog.setListener(object : GroupActionDialog.Callback {
            override fun onConfirm() {
                // Joining passes both the space id and the group id entered in the dialog; leaving
                // passes only the group id.
                GroupManager.instance.joinGroup(testJoinGroupDialog.spaceId, testJoinGroupDialog.groupId)
                testJoinGroupDialog.dismiss()
            }

            override fun onCancel() {
            }

            override fun onDismiss() {
            }

        })
        testJoinGroupDialog.show()
    }

    private fun showExitGroupDialog() {
        testExitGroupDialog = GroupActionDialog(this)
        // Only the exit dialog overrides the title and confirm text; the join dialog keeps
        // GroupActionDialog's defaults.
        testExitGroupDialog.title = "输入群 Id 退出群聊"
        testExitGroupDialog.confirmText = "退出群聊"
        testExitGroupDialog.setListener(object : GroupActionDialog.Callback {
            override fun onConfirm() {
                GroupManager.instance.leaveGroup(testExitGroupDialog.groupId)
                testExitGroupDialog.dismiss()
            }

            override fun onCancel() {}

            override fun onDismiss() {}

        })
        testExitGroupDialog.show()
    }


    override fun onDestroy() {
        // Groups are cleared before super.onDestroy and the broadcast goes out after it;
        // sendBroadcastSync runs matching local receivers on this thread before returning.
        RecentListManager.instance.clearGroups()
        super.onDestroy()
        sendRefreshBroadcast()
    }

    private fun sendRefreshBroadcast() {
        val intent = Intent("com.jalnelix.android.wdb.talk.im.msg.refresh")
        intent.setPackage(packageName)
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent)
    }

    override fun initData() {}

    override fun finish() {
        super.finish()
        // ActivityStore is called after super.finish, so it sees this activity already finishing.
        ActivityStore.detectAppTask(this)
    }

    override fun startActivities(intents: Array<Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        // Unlike the other start overrides, this records before calling super, so the start is
        // recorded even when it returns false.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }

}
