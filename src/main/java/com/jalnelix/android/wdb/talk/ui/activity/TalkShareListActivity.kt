/*
 * Shows a paged list of the user's groups, loaded through TalkService.getUserGroupList into a
 * ShareListAdapter built from ShareBean JSON passed under "spaceGroup". onCreate sets up the list
 * and loading layout, then requests the first page. Pulling down reloads (type 0) and pulling up
 * appends (type 1); each response is sorted and switches the loading layout between normal, empty
 * and error. The activity also forwards context, theme, lifecycle and activity-start calls to a
 * PluginPresenter, and reports starts and finish to ActivityStore.
 */
package com.jalnelix.android.wdb.talk.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.alibaba.fastjson.JSON
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.business.common.base.DefaultActivity
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.adapter.ShareListAdapter
import com.jalnelix.android.wdb.talk.model.ShareBean
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupRes
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView
import com.vidan.android.navtomain.ActivityStore
import com.qualator.framework.bundle.PluginPresenter

class TalkShareListActivity : DefaultActivity(), OnRefreshListener {

    /**
     * Built in the property initializer, so it already exists when the framework calls
     * attachBaseContext, which happens before onCreate.
     */
    private val pluginPresenter: PluginPresenter = PluginPresenter(this)
    /**
     * Assigned only in the spaceGroup branch of onCreate. loadGroups reads it, and that function
     * is reached only through the refresh call and the refresh listener set up in the same branch.
     */
    private lateinit var adapter: ShareListAdapter

    /**
     * Inflated once in onCreate. It is added as the footer when a load-more page comes back empty,
     * and a refresh removes it again.
     */
    var footView:View?=null



    /**
     * pluginPresenter.onCreate runs before super.onCreate, so the presenter is prepared before the
     * base activity's own creation steps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        pluginPresenter.onCreate()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wdb_talk_activity_share_list)

        // When the key is missing, only a toast is shown: no adapter, listener or request is set
        // up.
        if (mParams.containsKey("spaceGroup")){
            // The parameter must hold ShareBean JSON.
            adapter = ShareListAdapter(JSON.parseObject(mParams.get("spaceGroup"),ShareBean::class.java))
            findViewById<WdRecyclerView>(R.id.share_list).setAdapter(adapter)
            findViewById<WdRecyclerView>(R.id.share_list).removeDefaultItemDecoration()
            findViewById<WdRecyclerView>(R.id.share_list).setOnRefreshListener(this)
            // The footer is inflated with a null parent, so the root's XML layout parameters are
            // not applied at inflation.
            footView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wdb_talk_list_foot, null)

            // The loading state is shown before the first request. A successful response hides it,
            // and a failed refresh turns it into the error view.
            findViewById<WDLoadingLayout>(R.id.loadingLayout).showLoading()
            findViewById<WDLoadingLayout>(R.id.loadingLayout).setVisibility(View.VISIBLE)
            refreshData()
        }else{
            ToastManager.appDefaultToast(this, "参数不能为空")
        }

    }


    /**
     * type: 0 刷新, 1 加载更多, 2 从第一条的消息 id 开始加载
     */
    private fun loadGroups(type: Int) {
        val req = HashMap<String,Any>()
        // Long.MAX_VALUE is sent for refreshes and whenever the list is empty. A load-more sends
        // the last item's lastMsgId and type 2 sends the first item's; for example, items with
        // lastMsgId 900, 700 and 500 give 500 for type 1 and 900 for type 2.
        var msgId= Long.MAX_VALUE
        if (adapter.data.isNotEmpty()) {
            when (type) {
                1 ->{
                    msgId = adapter.data.last().lastMsgId

                }
                2 ->{
                    msgId = adapter.data.first().lastMsgId
                }
            }

        }
        req["msgId"]=msgId
        // The request's "type" is always 1. The loadGroups argument only chooses msgId and how the
        // response is applied.
        req["type"]=1
        req["pageSize"]=20
        ThorManager.getInstance()
            .getService(TalkService::class.java)
            .getUserGroupList(req,object : ThorCallback<TalkGroupRes>() {
                override fun onSuccess(thorStatus: ThorStatus, res: TalkGroupRes?
                ) {
                    handleResult(thorStatus, res)
                }

                // Every failure stops the refresh indicator. Only a failed refresh shows the error
                // view; a failed load-more leaves the current list as it was.
                override fun onFailure(exception: ThorException) {
                    findViewById<WdRecyclerView>(R.id.share_list).onRefreshComplete()

                    when (type) {
                        0 -> {
                            findViewById<WDLoadingLayout>(R.id.loadingLayout).setVisibility(View.VISIBLE)
                            findViewById<WDLoadingLayout>(R.id.loadingLayout).showError()
                        }
                    }
                }

                private fun handleResult(thorStatus: ThorStatus, res: TalkGroupRes?) {
                        findViewById<WdRecyclerView>(R.id.share_list).onRefreshComplete()
                        // Each page is sorted in place on its own before it is added, so appended
                        // pages are not merged into one overall order with earlier pages.
                        res?.groupInfos?.sort()
                        findViewById<WDLoadingLayout>(R.id.loadingLayout).showNormal()
                        findViewById<WDLoadingLayout>(R.id.loadingLayout).setVisibility(View.GONE)

                        // A type 2 response matches neither branch: the indicator and loading
                        // layout are updated but the adapter is untouched. No call in this class
                        // passes 2.
                        when (type) {
                            1 -> {
                                adapter.addData2(res?.groupInfos)
                                // A null groupInfos makes this check false, so the end footer
                                // appears only for an actual empty list.
                                if (res?.groupInfos?.isEmpty() == true) {
                                    findViewById<WdRecyclerView>(R.id.share_list).removeAllFooterView()
                                    findViewById<WdRecyclerView>(R.id.share_list).addFooterView(footView)
                                }
                            }
                            0 -> {
                                // Old footers are cleared first, so an end-of-list footer from an
                                // earlier load-more disappears on refresh.
                                findViewById<WdRecyclerView>(R.id.share_list).removeAllFooterView()
                                adapter.setNewData2(res?.groupInfos)
                                if (res?.groupInfos?.isEmpty() == true) {
                                    findViewById<WDLoadingLayout>(R.id.loadingLayout).setVisibility(View.VISIBLE)
                                    findViewById<WDLoadingLayout>(R.id.loadingLayout).showEmpty()
                                }
                            }
                        }
                    }

            })


    }


    private fun refreshData(){
        loadGroups(0)
    }

    private fun loadMoreData(){
        loadGroups(1)
    }

    override fun onPullDownToRefresh() {
        refreshData()
    }

    override fun onPullUpToRefresh() {
        loadMoreData()
    }

    /**
     * The base context is replaced by the presenter's wrapped context before super stores it.
     */
    override fun attachBaseContext(newBase: Context) {
        val context = pluginPresenter.createContext(newBase)
        super.attachBaseContext(context)
    }

    public override fun finish() {
        super.finish()
        // Runs after super.finish, so ActivityStore sees the activity already finishing.
        ActivityStore.detectAppTask(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        pluginPresenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        pluginPresenter.onPause()
    }

    override fun setTheme(themeId: Int) {
        val themeResId = pluginPresenter.getTheme(themeId)
        // The presenter's theme is used unless it returns 0, in which case the requested theme is
        // kept.
        super.setTheme(if (themeResId != 0) themeResId else themeId)
    }

    override fun startActivities(intents: Array<Intent>, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(
        intent: Intent,
        requestCode: Int,
        options: Bundle?
    ) {
        // The presenter sees the intent before super launches it.
        pluginPresenter.startActivityForResult(intent)
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        pluginPresenter.startActivityForResult(intent)
        super.startActivityForResult(intent, requestCode)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(
        intent: Intent,
        requestCode: Int,
        options: Bundle?
    ): Boolean {
        // The start is recorded before super is called, whether or not an activity is actually
        // launched.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }

}
