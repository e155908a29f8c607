/*
 * Shows the groups of one space as a two-column grid with pull-to-refresh, fed by LiveData
 * observers on a view model scoped to the host activity. Pull-down refreshes page one and the
 * space's relation info, and pull-up asks for the next page. The list observer then replaces or
 * appends items, based on the view model's page counter, or shows a load error when it gets null.
 * Relation info and open-conversation updates both go through addHead, which rebuilds the header,
 * footer and title bar and stores the header data per space id. Scroll gestures fade the title bar
 * and status bar, and the colour is kept in the view model.
 */
package com.jalnelix.android.wdb.talk.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.adapter.TalkGroupAdapter;
import com.jalnelix.android.wdb.talk.base.BaseFragment;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;
import com.jalnelix.android.wdb.talk.thor.bean.RelationInfoRes;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupBean;
import com.jalnelix.android.wdb.talk.ui.view.GroupItemDecoration;
import com.jalnelix.android.wdb.talk.ui.view.TalkGroupHeader;
import com.jalnelix.android.wdb.talk.ui.view.WDStaggeredGridLayoutManager;
import com.jalnelix.android.wdb.talk.ui.view.dialog.CreateGroupDialog;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.List;

/**
 * 群列表Fragment
 */
public class TalkGroupFragment extends BaseFragment implements OnRefreshListener {

    View contentView;
    View createGroupView;
    WDLoadingLayout loadingLayout;
    WdRecyclerView   groupList;
    TalkGroupAdapter groupAdapter;
    WDStaggeredGridLayoutManager staggeredLayoutManager;
    CommonTitlebar        titleBar;
    TalkGroupHeader       groupHeader;
    /**
     * Obtained from the activity's ViewModelProvider, so every fragment in the same activity
     * shares this instance and its page counter, spaceId and tgColor.
     */
    ConversationViewModel viewModel;
    /**
     * Tracks whether startPreLoading has opened preloading, so that repeated start or stop calls
     * do nothing.
     */
    private boolean               preLoadingEnabled = false;

    @Override
    public int getLayoutId() {
        return R.layout.wdb_talk_fragment_talk_group;
    }

    /**
     * The view model is created first because the click, retry and scroll listeners installed in
     * initView read viewModel. LiveData only delivers to this fragment once it is started, which
     * is after the views are bound.
     */
    @Override
    public void initViews() {
        initViewModel();
        initView();
    }

    @Override
    public void initData() {
    }

    /**
     * Uses getView(), so it must run after the fragment's view has been created.
     */
    private void initView() {
        createGroupView = getView().findViewById(R.id.container_create_group);
        loadingLayout = getView().findViewById(R.id.loading_layout);
        titleBar = getView().findViewById(R.id.group_title);
        groupList = getView().findViewById(R.id.group_List);
        contentView = getView().findViewById(R.id.contentLayout);
        groupAdapter = new TalkGroupAdapter();
        // BOTH lets pull-down reach onPullDownToRefresh and pull-up reach onPullUpToRefresh,
        // through the listener registered below.
        groupList.setMode(WdPullToRefreshBase.Mode.BOTH);
        groupList.setAdapter(groupAdapter);
        groupList.removeDefaultItemDecoration();
        groupList.openPreLoading();
        groupList.setOnRefreshListener(this);
        groupList.setTriggerRecycleToReportListener(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
               reportExposure(firstVisibleItem,lastVisibleItem);
            }
        }, 500);
        groupList.getOnScrollListener().closeExpouseFilter();
        // Two columns stacked vertically, with items of varying height.
        staggeredLayoutManager = new WDStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        groupList.setLayoutManager(staggeredLayoutManager);
        groupList.addItemDecoration(new GroupItemDecoration(getContext()));
        startPreLoading();

        // The dialog is built for the space id currently held by the view model. It is shown only
        // while the fragment is attached to an activity, but the click is tracked either way.
        createGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGroupDialog createGroupDialog = new CreateGroupDialog(viewModel.spaceId);
                if (getActivity() != null)
                    createGroupDialog.show(getActivity().getSupportFragmentManager(), "CreateGroupDialog");
                WDUT.trackClickEvent("createGroup", new HashMap<>(1));
            }
        });

        LogUtil.getLogger().d("onScrolled-color="+ Color.parseColor("#ffffff")+"****"+Color.parseColor("#f8f8f8"));

        // 根据首项的位置调整标题栏和状态栏的透明度
        GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

            // Works out how far item 0 has scrolled past 90% of its height and maps that to the
            // title bar's alpha. For example, with a height of 200 the totalHeight is 180. At top
            // 0 the percent is 1, snapped to 1, so alpha is 0. At top -90 the percent is 90/180 =
            // 0.5, so alpha is 0.5. At top -170 the percent is 10/180, about 0.06, snapped to 0,
            // so alpha is 1.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.getLogger().d("onScrolled- head onScroll==" + distanceY);
                ReportRecycleView recyclerView = groupList.getContentView();
                View view = recyclerView.getLayoutManager().findViewByPosition(0);
                // Once item 0 is no longer laid out, the colour is left as it was.
                if (null == view){
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
                int totalHeight = Float.valueOf(view.getHeight() * 0.9f).intValue();
                int top = view.getTop();
                LogUtil.getLogger().d("onScrolled-top=" + top + "    totalHeight=" + totalHeight);
                float percent = ((top + totalHeight) * 1.0f / totalHeight);
                if (percent >= 0.9) {
                    percent = 1;
                } else if (percent < 0.1) {
                    percent = 0;
                }
                    float alphaValue = 1 - percent;
                    int color = TalkUtils.getColorWithAlpha(Color.WHITE, alphaValue);
                    LogUtil.getLogger().d("onScrolled-percent=" + percent+"   alpha="+alphaValue+"   color="+color);
                    titleBar.setBackgroundColor(color);
                    setStatusBarColor(color);
                    // Stored so that updateTitleBar can apply the same colour again after addHead
                    // rebuilds the bar.
                    viewModel.tgColor = color;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        };
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), onGestureListener);

        // Returning false means the detector only watches the events; the RecyclerView still
        // handles scrolling and clicks itself.
        groupList.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Retry goes through the same path as pull-down, reloading page one and the relation info.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            public void onRetry(Object o) {
                onPullDownToRefresh();
            }
        });
        // The status bar height is added to the 50dp bar height and used as top padding, so the title
        // content sits below it. This is applied only when the bar has LinearLayout params.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        if(titleBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) titleBar.getLayoutParams()).height = AppUtil.DensityUtil.dip2px(getContext(), 50) + statusBarHeight;
            titleBar.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Copies the space fields of the conversation into a new RelationInfoRes, so addHead gets one
     * shape of input. The space fields are left unset when spaceInfoVo is null.
     */
    private void addHeadFromConversation(OpenConversation openConversation) {
        LogUtil.getLogger().d("TalkGroupFragment addHead openConversation");
        if (openConversation == null)
            return;

        RelationInfoRes relationInfoRes = new RelationInfoRes();
        if (openConversation.spaceInfoVo != null) {
            relationInfoRes.groupCount = openConversation.spaceInfoVo.groupCount;
            relationInfoRes.spaceId = openConversation.spaceInfoVo.spaceId;
            relationInfoRes.spaceName = openConversation.spaceInfoVo.spaceName;
        }
        relationInfoRes.spaceExtendVo = openConversation.spaceExtendVo;
        addHead(relationInfoRes);
    }

    /**
     * Rebuilds the header, footer and title bar from the given data. An unchanged copy is skipped
     * when a header already exists on this instance. As a result, a newly created fragment still
     * builds its header even when the stored copy matches.
     */
    private void addHead(RelationInfoRes relationInfoRes) {
        LogUtil.getLogger().d("TalkGroupFragment addHead relationInfoRes");
        if (relationInfoRes == null)
            return;
        if (viewModel.openConversation != null && viewModel.openConversation.spaceInfoVo != null) {
            // When an open conversation with space info is present, its group count replaces the
            // one in the incoming data.
            relationInfoRes.groupCount = viewModel.openConversation.spaceInfoVo.groupCount;
            //如果当前登录人是圈主，显示设置
            if (WdLogin.getInstance().getUserInfo() != null
                    && WdLogin.getInstance().getUserInfo().info != null
                    && !TextUtils.isEmpty(WdLogin.getInstance().getUserInfo().info.userId))
                relationInfoRes.isShow = WdLogin.getInstance().getUserInfo().info.userId.equals(viewModel.openConversation.spaceInfoVo.userId);
        }
        // The stored JSON is keyed by space id, so each space keeps its own last header data.
        String groupInfo = FileUtil.loadString(getContext(), "SP_GROUP_RELATION_INFO_" + relationInfoRes.spaceId);
        if (!TextUtils.isEmpty(groupInfo)) {
            RelationInfoRes preInfo = JSON.parseObject(groupInfo, RelationInfoRes.class);
            // The comparison relies on RelationInfoRes.equals. Because the group count and isShow
            // were overwritten above, it compares the adjusted data.
            if (preInfo.equals(relationInfoRes) && groupHeader != null) {
                return;
            }
        }

        //清空头部和尾部
        groupList.removeAllHeadView();
        // Clearing both before adding keeps exactly one header and one footer after each rebuild.
        groupList.removeAllFooterView();

        groupHeader = new TalkGroupHeader(getContext());
        groupHeader.setData(relationInfoRes);

        //添加头部
        groupList.addHeaderView(groupHeader);
        titleBar.setTitle(relationInfoRes.spaceName);

        //添加尾部
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wdb_talk_talk_group_foot, null);
        groupList.addFooterView(view);

        updateTitleBar(relationInfoRes);

        // Saved only after a rebuild, so the next call with equal data returns early.
        FileUtil.saveString(getContext(), "SP_GROUP_RELATION_INFO_" + relationInfoRes.spaceId, JSON.toJSONString(relationInfoRes));
    }

    /**
     * Can run many times, once per header rebuild. That is why it clears the right-hand widgets
     * and sets its listeners again each time instead of adding to them.
     */
    private void updateTitleBar(final RelationInfoRes relationInfoRes) {
        if (relationInfoRes == null)
            return;
        String groupName = relationInfoRes.spaceName;
        int groupUsersCount = relationInfoRes.groupCount;
        float alpha = titleBar.getCommonTitle().getAlpha();
        titleBar.getCommonTitle().setEllipsize(TextUtils.TruncateAt.END);
        titleBar.setTitle(groupName);
        FontUtils.changeViewFont(titleBar.getCommonTitle(), Typeface.BOLD);
        // Back does not close the screen. It posts a ChangeGroup with action 0 on the message bus
        // under "EVENT_MENU_ACTION".
        titleBar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                ChangeGroup changeGroup = new ChangeGroup();
                changeGroup.action = 0;
                WDMessager.getInstance().post("EVENT_MENU_ACTION", changeGroup);
            }
        });

        // The settings icon appears only when the config center returns a non-empty value and
        // isShow is true. isShow is true only when the logged-in user id matches the space owner's
        // id in addHead.
        final String placeSetting = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "talkGroupPlaceSetting", String.class);
        // Cleared first so that repeated rebuilds do not stack several settings icons.
        titleBar.getRightLayout().removeAllViews();
        if (!TextUtils.isEmpty(placeSetting) && relationInfoRes.isShow)
            titleBar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_talk_ic_group_setting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The configured value is parsed as a URI, and the space id is appended as a
                    // "spaceId" query parameter before navigating.
                    Uri uri = Uri.parse(placeSetting).buildUpon().appendQueryParameter("spaceId", relationInfoRes.spaceId).build();
                    Nav.from(getContext()).toUri(uri);
                    WDUT.trackClickEvent("set");
                }
            });
        titleBar.setTitleBarBg(getResources().getColor(R.color.wdb_talk_transparent));
        // The stored scroll colour is set after the transparent background, so a rebuild keeps the
        // fade level the user had reached.
        titleBar.setBackgroundColor(viewModel.tgColor);
        // Returning true consumes touches on the bar that no child handles, so they stop at the
        // bar.
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * The observers are bound to the fragment's own lifecycle rather than the view's, and
     * onDestroy also removes them explicitly.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(getActivity()).get(ConversationViewModel.class);
        viewModel.getTalkGroupLD().observe(this, talkGroupObserver);
        viewModel.getOpenConversationLD().observe(this, openConversationObserver);
        viewModel.getThemeBitmapLD().observe(this, themeBitmapObserver);
        viewModel.getRelationInfoLD().observe(this, relationInfoObserver);
    }

    Observer<List<SpaceGroupBean>> talkGroupObserver = new Observer<List<SpaceGroupBean>>() {
        @Override
        public void onChanged(List<SpaceGroupBean> spaceGroupBeans) {
            handleGroups(spaceGroupBeans);
        }

        public void handleGroups(List<SpaceGroupBean> list) {
            // Only a null list is a load failure; an empty page is handled by showGroups.
            if (list == null) {
                showLoadError(list == null);
            } else {
                showGroups(list);
            }
        }
    };



    Observer<Bitmap> themeBitmapObserver = new Observer<Bitmap>() {
        @Override
        public void onChanged(Bitmap bitmap) {
            handleThemeBitmap(bitmap);
        }

        public void handleThemeBitmap(Bitmap bitmap) {
        }
    };

    Observer<RelationInfoRes> relationInfoObserver = new Observer<RelationInfoRes>() {
        @Override
        public void onChanged(RelationInfoRes relationInfoRes) {
            handleRelationInfo(relationInfoRes);
        }

        public void handleRelationInfo(RelationInfoRes relationInfoRes) {
            addHead(relationInfoRes);
        }
    };

    Observer<OpenConversation> openConversationObserver = new Observer<OpenConversation>() {
        @Override
        public void onChanged(OpenConversation openConversation) {
            handleOpenConversation(openConversation);
        }

        public void handleOpenConversation(OpenConversation openConversation) {
            addHeadFromConversation(openConversation);
        }
    };

    /**
     * Detaches all four observers from the shared view model, which outlives this fragment because
     * it is scoped to the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.getTalkGroupLD().removeObserver(talkGroupObserver);
        viewModel.getThemeBitmapLD().removeObserver(themeBitmapObserver);
        viewModel.getOpenConversationLD().removeObserver(openConversationObserver);
        viewModel.getRelationInfoLD().removeObserver(relationInfoObserver);
    }

    /**
     * Preloading is opened with the value 5. It is opened again after any stopPreLoading once a
     * non-empty page arrives.
     */
    private void startPreLoading() {
        if (preLoadingEnabled) {
            return;
        }
        groupList.openPreLoading(5);
        preLoadingEnabled = true;
    }

    private void stopPreLoading() {
        if (!preLoadingEnabled) {
            return;
        }
        groupList.closePreLoading();
        preLoadingEnabled = false;
    }

    /**
     * The refresh indicator is always ended and the normal layout shown first. An empty or null
     * page then stops preloading, so no further load-more starts on its own. Page 1 replaces the
     * data and scrolls to the top, while any later page is appended. For example, page 1 with 10
     * items gives 10 rows, and page 2 with 6 gives 16.
     */
    private void showGroups(List<SpaceGroupBean> list) {
        groupList.onRefreshComplete();
        loadingLayout.showNormal();
        if (list == null || list.isEmpty()) {
            stopPreLoading();
            return;
        }
        startPreLoading();

        if (viewModel.mSpaceGroupPage == 1) {
            groupList.getContentView().scrollToPosition(0);
            groupAdapter.setNewData(list);
        } else {
            groupAdapter.addData(list);
        }
    }

    /**
     * The full error screen is shown only for page 1. Auto-loading is paused unless page 1 failed
     * with an empty adapter. For example, a failure on page 3 pauses loading with no error screen,
     * and a failed refresh with rows already shown does both.
     */
    private void showLoadError(boolean noList) {
        if (viewModel.mSpaceGroupPage == 1) {
            loadingLayout.showError();
        }
        groupList.onRefreshComplete();
        stopPreLoading();

        if (viewModel.mSpaceGroupPage != 1 || !groupAdapter.isDataEmpty()) {
            groupList.pauseAutoLoading();
        }
    }

    /**
     * Reports visible positions from firstVisibleItem to lastVisibleItem, stopping at the end of
     * the data. For example, with first 4, last 9 and 7 items, positions 4, 5 and 6 are reported.
     */
    private void reportExposure(int firstVisibleItem, int lastVisibleItem) {
        NullMap nullMap = new NullMap();
        int position = firstVisibleItem;
        // A window that runs past the end of the data reports the items up to the end. Null items
        // are skipped.
        while (position <= lastVisibleItem && position < groupAdapter.getData().size()) {
            SpaceGroupBean spaceGroupBean = groupAdapter.getItem(position);
            if (spaceGroupBean == null) {
                position++;
                continue;
            }
            // One map is reused and cleared for each item, so no keys are left over from the
            // previous item.
            nullMap.clear();
            // A failure while reporting one item is swallowed, so the remaining items are still
            // reported.
            try {
                nullMap.put("groupId", spaceGroupBean.groupId);
                nullMap.put("groupName", spaceGroupBean.groupName);
                WDUT.trackExposure(nullMap, WDUT.getCurPage(), "newChatCard");
            } catch (Exception ignore) {
            }
            position++;
        }
    }

    /**
     * Relation info is requested on every resume. addHead then skips the rebuild when the data is
     * unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.getLogger().d("TalkGroupFragment onResume");
        viewModel.getRelationInfo();
    }

    /**
     * Refreshes both the group pages and the header data, so a pull-down can also update the title
     * and header.
     */
    @Override
    public void onPullDownToRefresh() {
        viewModel.refreshSpaceGroup();
        viewModel.getRelationInfo();
    }

    /**
     * Appends the next page. The page counter is kept by the view model and read by showGroups and
     * showLoadError.
     */
    @Override
    public void onPullUpToRefresh() {
        viewModel.loadMoreSpaceGroup();
    }

    /**
     * Applies the same colour to the status bar with dark icons, so the bar matches the title bar
     * as it fades.
     */
    private void setStatusBarColor(int color) {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2F).statusBarColorInt(color).init();
    }

}
