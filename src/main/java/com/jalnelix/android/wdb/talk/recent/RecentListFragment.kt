/*
 * Shows the recent group list held by RecentListManager in a pull-to-refresh recycler view, and
 * lets a long-pressed row be acted on through a dialog. Pull-down calls refresh and pull-up calls
 * loadOlder on the manager. Either result comes back through the one callback set in initData,
 * which then redraws from the manager's groupList. Row actions call TalkService.setGroupTop, and a
 * successful request can remove the row from both the shared list and the adapter. Polling through
 * PollingManager is paused whenever the fragment stops or is hidden, and restarted on later starts
 * or reshows.
 */
package com.jalnelix.android.wdb.talk.recent

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import com.fenvolin.qualator.buyer.login.AuthorityManager
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.popmenu.DestinyUtil
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.base.BaseFragment
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.ui.view.dialog.RecentItemDialog
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration
import kotlinx.android.synthetic.main.wdb_talk_fragment_recent.*

class RecentListFragment : BaseFragment(), OnRefreshListener {

    override fun getLayoutId(): Int {
        return R.layout.wdb_talk_fragment_recent
    }

    private lateinit var adapter: RecentAdapter
    // Becomes true after the first successful load. After that, a failed load leaves the shown
    // list in place instead of switching to the error view.
    private var hasLoadedData = false
    // Built on the first long press and then reused. Each show sets its title and listener again,
    // so the listener always sees the latest row.
    private var actionDialog: RecentItemDialog? = null

    override fun initViews() {
        // Without a login the host activity is closed and the list is never built, so adapter
        // stays uninitialized.
        if (!AuthorityManager.isLogin(activity)) {
            activity?.finish()
            return
        }

        initRecyclerView()
    }

    override fun initData() {
        // Every refresh or loadOlder result comes back through this callback. It does nothing once
        // the activity is finishing or the view is gone, so views are not touched during teardown.
        RecentListManager.instance.setResultCallback { success, errorMsg ->
            activity?.let {
                if (it.isFinishing || view == null) return@setResultCallback
                // Called on both outcomes, so the pull indicator stops either way.
                recentRecyclerView.onRefreshComplete()

                if (success) {
                    hasLoadedData = true
                    showRecentList()
                } else {
                    // A failure before any data has been shown replaces the loading view with the
                    // error view.
                    if (!hasLoadedData) {
                        showError(errorMsg)
                    }
                }

            }

        }

        // Initial load; recentLoadingLayout keeps showing its loading state until this result
        // arrives.
        RecentListManager.instance.refresh()
    }

    private fun initRecyclerView() {
        adapter = RecentAdapter()
        recentRecyclerView.adapter = adapter
        val view =
            LayoutInflater.from(context).inflate(R.layout.wdb_talk_recent_head_view, null)
        recentRecyclerView.addHeaderView(view)

        // BOTH lets either pull direction reach this fragment's listener: pulling down runs
        // onPullDownToRefresh and pulling up runs onPullUpToRefresh.
        recentRecyclerView.mode = WdPullToRefreshBase.Mode.BOTH
        recentRecyclerView.setOnRefreshListener(this)

        val itemDecoration = LinearLayoutItemDecoration(activity)
        itemDecoration.setColor(Color.parseColor("#ffffff"))
        // Rows are separated by a 3dp white divider, converted to pixels for the current display.
        itemDecoration.setDivideHeight(DestinyUtil.dpToPx(activity, 3f).toInt())

        recentRecyclerView.setDefaultDecoration(itemDecoration)

        recentLoadingLayout.showLoading()

        val footView = LayoutInflater.from(context)
            .inflate(R.layout.wdb_talk_recent_list_foot, null)
        recentRecyclerView.addFooterView(footView)

        adapter.setOnRecyclerViewItemLongClickListener(object :
            BaseQuickAdapter.OnRecyclerViewItemLongClickListener {
            override fun onItemLongClick(view: View, position: Int): Boolean {
                // position indexes adapter.data directly, and both the bean and the position are
                // passed on to the dialog's listener.
                val groupBean = adapter.data[position]
                showSessionMenu(groupBean, position)
                return true
            }
        })
    }

    private fun showSessionMenu(bean: TalkGroupBean, position: Int) {
        if (actionDialog == null) {
            actionDialog = RecentItemDialog(context)
        }
        val dialog = actionDialog!!
        // The shared dialog is reset and reconfigured for this row on every long press.
        dialog.clearShowFlags()
        dialog.setItemShow(1, true)
        dialog.setTitle(bean.groupId)
        dialog.refreshVisibility()
        dialog.setListener(object : RecentItemDialog.ItemClickListener {
            override fun onItemClick(which: Int) {
                when (which) {
                    // 1: sets topGroup to 1 and removes the item on success
                    1 -> {
                        setGroupTop(bean.groupId,
                            1,
                            object : ThorCallback<String>() {
                                override fun onSuccess(
                                    status: ThorStatus,
                                    res: String?
                                ) {
                                    removeGroup(bean, position)
                                }

                                override fun onFailure(e: ThorException) {
                                    // Failures show the Thor error description as a toast using
                                    // the application context.
                                    ToastManager.appDefaultToast(
                                        AppUtil.getAppContext(),
                                        e.description
                                    )
                                }
                            })
                    }

                    // 2: sets topGroup to 0
                    2 -> {
                        setGroupTop(bean.groupId,
                            0,
                            object : ThorCallback<String>() {
                                // On success the list is left unchanged; only failures are
                                // reported.
                                override fun onSuccess(
                                    status: ThorStatus,
                                    res: String?
                                ) {
                                }

                                override fun onFailure(e: ThorException) {
                                    ToastManager.appDefaultToast(
                                        AppUtil.getAppContext(),
                                        e.description
                                    )
                                }
                            })
                    }

                    // 3: asks for confirmation before deleting the session
                    3 -> {
                        CommonDialog.newInstance()
                            .setTitleText("确认要删除该会话吗")
                            .setBodyText(
                                "删除后仅从列表移除，不删除消息内容"
                            )
                            .setLeftButtonText("取消")
                            .setCommonButtonText("删除")
                            .setCommonButtonTextColor(Color.parseColor("#ff1f50"))
                            .setCommonListener(EmptyClickListener)
                            .showDialog(context)
                    }
                }
                // Runs after any item, including unmatched values of which, so the dialog closes
                // once a choice is made.
                actionDialog!!.dismiss()
            }
        })
        dialog.show()
    }

    private fun removeGroup(
        bean: TalkGroupBean,
        position: Int
    ) {
        val data =
            RecentListManager.instance.groupList
        // Removing the row from the manager's groupList as well as from the adapter keeps a later
        // redraw from the same list from showing it again.
        data.remove(bean)

        adapter.remove(position)
        // The empty view appears only once both the adapter and the shared list have no rows.
        if (adapter.count <= 0 && data.isEmpty()) {
            showEmptyState()
            return
        }

    }

    private fun showRecentList() {
        recentLoadingLayout.visibility = View.GONE
        recentRecyclerView.visibility = View.VISIBLE

        val groupList =
            RecentListManager.instance.groupList

        // The adapter is repopulated from the whole list on every successful result, whether it
        // came from refresh or loadOlder.
        adapter.setNewData(groupList)

        setupEmptyFooter()
        if (adapter.count <= 0 && groupList.isEmpty()) {
            showEmptyState()
        }
    }

    private fun showEmptyState() {
        // Only the loading layout is made visible here; the recycler view keeps its current
        // visibility.
        recentLoadingLayout.visibility = View.VISIBLE
        recentLoadingLayout.updateLoadingState(
            WDLoadingLayout.LoadingState.empty().setErrorContent("暂无收起的超级宠粉群")
        )

    }

    private fun showError(errorMsg: String) {
        recentRecyclerView.visibility = View.GONE
        recentLoadingLayout.visibility = View.VISIBLE
        recentLoadingLayout.showError("系统有点累啦")
    }

    private fun setupEmptyFooter() {
    }

    override fun onPullDownToRefresh() {
        RecentListManager.instance.refresh()
    }

    override fun onPullUpToRefresh() {
        RecentListManager.instance.loadOlder()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding pauses polling. On a reshow, onStart and this method share firstResume: whichever
        // of them runs first only clears the flag, so polling is restarted only from the second
        // such call onward.
        if (hidden) {
            PollingManager.instance.pausePolling()
        } else {
            if (firstResume) firstResume = false
            else PollingManager.instance.restartPolling()
        }
    }

    // The first start only clears this flag; later starts restart polling
    private var firstResume = true
    override fun onStart() {
        super.onStart()
        if (firstResume) {
            firstResume = false
        } else {
            PollingManager.instance.restartPolling()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping always pauses polling, which the next onStart restarts.
        PollingManager.instance.pausePolling()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Sends topGroup with groupId to TalkService.setGroupTop. The result goes to the callback that
    // was passed in, so each menu item decides what happens on success.
    private fun setGroupTop(
        groupId: String,
        topGroup: Int,
        callback: ThorCallback<String>
    ) {
        val params: MutableMap<String, Any> = HashMap()
        params["topGroup"] = topGroup
        params["groupId"] = groupId
        val talkService =
            ThorManager.getInstance().getService(
                TalkService::class.java
            )
        talkService.setGroupTop(params, callback)
    }
}
