/*
 * Hosts a chat screen whose conversation is a fragment and whose group list is a left drawer added
 * with SmartSwipe. initViews creates the activity-scoped ConversationViewModel, adds the
 * ConversationFragment and sets a white status bar, and initData builds the drawer. The group to
 * show reaches the view model in three ways: the launch intent in initViewModel, a new intent in
 * onNewIntent, and "EVENT_MENU_ACTION" messages, which can also open or close the drawer. Opening
 * the drawer recolours the status bar, hands a snapshot of the screen to the view model as a blur
 * background and logs an exposure event.
 */
package com.jalnelix.android.wdb.talk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.consumer.DrawerConsumer;
import com.billy.android.swipe.listener.SimpleSwipeListener;
import com.gyf.immersionbar.ImmersionBar;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.base.BaseAc;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationFragment;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;
import com.jalnelix.android.wdb.talk.util.KeyboardUtils;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth()
public class TalkChatActivity extends BaseAc {

    /**
     * Scoped to this activity by ViewModelProvider(this) and null until initViewModel runs, which
     * changeGroup checks before using it.
     */
    ConversationViewModel conversationViewModel;

    /**
     * Left-drawer consumer; initGroup removes it from the swipe wrapper but this field keeps the
     * reference, so its null checks only cover the time before initSwipeLayout.
     */
    DrawerConsumer swipeConfig;
    ConversationFragment conversationFragment;
    View chatGroupView;
    View rootView;

    {
        // Registration happens at construction, before onCreate, so the @WDSubscribe handlers
        // below can run before initViews and initData have set the fields they read.
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent extra overrides the groupId taken from mParams: mParams {groupId=a} with extra
        // "b" switches to "b"; an empty or missing id in both leaves the current group as it is.
        initParamAndFragment(intent);
        String groupId = "";
        if (mParams != null && mParams.containsKey("groupId")) {
            groupId = mParams.get("groupId");
        }
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
        if(TextUtils.isEmpty(groupId)) {
            return;
        }
        conversationViewModel.changeGroup(groupId);
    }

    private void initFragment() {
        rootView = findViewById(R.id.root_view);
        conversationFragment = new ConversationFragment();
        replaceFragment(conversationFragment, R.id.chatContainer);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN decides, so each gesture keeps the choice made at its start: a touch
        // that begins in the fragment's input area cannot drag the drawer, any other touch can.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (conversationFragment.isTouchInInputArea(ev)) {
                swipeConfig.disableLeft();
            } else {
                swipeConfig.enableLeft();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initSwipeLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with no parent, so the layout's own root layout params are dropped and
        // MATCH_PARENT is set by hand on the next line.
        chatGroupView = LayoutInflater.from(this).inflate(R.layout.wdb_talk_view_container_talk_group, null);
        chatGroupView.setLayoutParams(layoutParams);

        swipeConfig = new DrawerConsumer()
                .setLeftDrawerView(chatGroupView)
                .enableLeft()
                .d(0)
                .as(DrawerConsumer.class);

        SmartSwipe.wrap(this).addConsumer(swipeConfig).addListener(new SimpleSwipeListener() {
            @Override
            public void onSwipeStart(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                super.onSwipeStart(wrapper, consumer, direction);
                LogUtil.getLogger().d("SwipeListener onSwipeStart:" + consumer.I() + ":" + consumer.isOpened());
                // The keyboard is hidden at every swipe start, and consumer.I() is passed as the
                // leftOpen flag that picks the status bar colour.
                KeyboardUtils.hideKeyboard(TalkChatActivity.this);
                updateStatusBar(consumer.I());
            }

            @Override
            public void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                LogUtil.getLogger().d("SwipeListener onSwipeOpened");
                if (rootView != null) {
                    // The drawing cache is enabled only long enough to pass the current screen
                    // bitmap to the view model, then destroyed.
                    rootView.setDrawingCacheEnabled(true);
                    conversationViewModel.setBlurBackground(rootView.getDrawingCache());
                    rootView.destroyDrawingCache();
                }
                WDUT.trackExposure(new NullMap(), WDUT.getCurPage(), "newChatList");
            }

            @Override
            public void onSwipeClosed(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                LogUtil.getLogger().d("SwipeListener onSwipeClosed");
            }
        });
    }


    /**
     * Open uses the view model's tgColor, so conversationViewModel must exist; closed uses the
     * white colour resource; both request dark status bar text with the same 0.2 value.
     */
    public void updateStatusBar(boolean leftOpen) {
        if(leftOpen) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true, 0.2f)
                    .statusBarColorInt(conversationViewModel.tgColor).init();
        } else {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColor(R.color.wdb_talk_bg_white)
                    .statusBarDarkFont(true, 0.2f)
                    .init();
        }
    }

    private void initViewModel() {
        conversationViewModel = new ViewModelProvider(this).get(ConversationViewModel.class);
        // Initial data comes from the launch intent, mParams and that intent's path; later intents
        // go through onNewIntent instead.
        conversationViewModel.getInitData(getIntent(), mParams, getPath(getIntent()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void replaceFragment(Fragment fragment, int containerViewId) {
        // Skipped once the fragment manager is destroyed; commitAllowingStateLoss lets the replace
        // run even after state was saved, at the cost of that change not being restored.
        if (!getSupportFragmentManager().isDestroyed()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(containerViewId, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @WDSubscribe(route = "EVENT_MENU_ACTION")
    public void changeGroup(WDMessage wdMessage) {
        // Values other than ChangeGroup are ignored. Action 1 calls smoothLeftOpen() and action 0
        // calls smoothClose(); any other action only switches the group. A group switch needs both
        // a non-empty groupId and the view model.
        if(!(wdMessage.getValue() instanceof ChangeGroup)) {
            return;
        }
        ChangeGroup changeGroup = (ChangeGroup) wdMessage.getValue();
        if(changeGroup.action == 1) {
            swipeConfig.smoothLeftOpen();
        } else if(changeGroup.action == 0) {
            swipeConfig.smoothClose();
        }
        if (!TextUtils.isEmpty(changeGroup.groupId) && conversationViewModel != null) {
            conversationViewModel.changeGroup(changeGroup.groupId);
        }
    }

    @WDSubscribe(route = "EVENT_INIT_CHAT_GROUP_ACTION")
    public void initGroup(WDMessage wdMessage) {
        // Only a Boolean false continues; true or any non-Boolean value returns and keeps the
        // drawer.
        if(!(wdMessage.getValue() instanceof Boolean) || (Boolean) wdMessage.getValue()) {
            return;
        }
        if(swipeConfig == null) {
            return;
        }
        // Removing the consumer stops the drawer swipe, but dispatchTouchEvent and onBackPressed
        // still call into swipeConfig afterwards.
        SmartSwipe.wrap(this).removeConsumer(swipeConfig);
    }

    @Override
    public void initViews() {
        // The view model is created first because updateStatusBar(true) and onSwipeOpened read it.
        initViewModel();
        initFragment();
        updateStatusBar(false);
    }

    @Override
    public void initData() {
        initSwipeLayout();
    }

    @Override
    public void onBackPressed() {
        // When swipeConfig.isOpened(), back calls smoothClose() and the activity does not finish.
        if (swipeConfig != null && swipeConfig.isOpened()) {
            swipeConfig.smoothClose();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.wdb_talk_activity_chat;
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    /**
     * Each start override reports the launch to ActivityStore.recordStartNext;
     * startActivityIfNeeded reports before calling super, the other two after super returns.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
