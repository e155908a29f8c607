/*
 * Runs a chat conversation screen. It takes the activity-scoped ConversationViewModel, observes
 * its LiveData streams, and turns each emission into changes to the message list, input panel,
 * title bar, notice banner and dialogs. The streams cover history pages, live messages, message
 * updates, quotes, @ members, group state, UI actions, dispersal, panel config and activity info.
 * initData relies on conversationViewModel, which only observeViewModel (called from initViews)
 * assigns. Scrolling is coordinated through autoScrollEnabled, which the list's idle state and the
 * panel callbacks both write. The @ notice banner walks through group configs held by the view
 * model: it is shown, hidden after 10 seconds, or advanced on click or after an item highlight.
 */
package com.jalnelix.android.wdb.talk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.TalkConfigLoader;
import com.jalnelix.android.wdb.talk.adapter.MessageAdapter;
import com.jalnelix.android.wdb.talk.base.BaseFragment;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.model.GroupAtBean;
import com.jalnelix.android.wdb.talk.model.GroupConfigBean;
import com.jalnelix.android.wdb.talk.model.GroupState;
import com.jalnelix.android.wdb.talk.model.PanelConfigBean;
import com.jalnelix.android.wdb.talk.model.UIAction;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.HistoryMessageList;
import com.jalnelix.android.wdb.talk.thor.bean.LiveMessageList;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExtManager;
import com.jalnelix.android.wdb.talk.ui.view.ChatActivityDetailInfoView;
import com.jalnelix.android.wdb.talk.ui.view.ChatActivityInfoView;
import com.jalnelix.android.wdb.talk.ui.view.ConversationInputPanel;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.jalnelix.android.wdb.talk.ui.view.InputAwareLayout;
import com.jalnelix.android.wdb.talk.ui.view.KeyboardAwareLinearLayout;
import com.jalnelix.android.wdb.talk.ui.view.animator.AnimationListener;
import com.jalnelix.android.wdb.talk.ui.view.animator.ViewAnimator;
import com.jalnelix.android.wdb.talk.ui.view.dialog.NormalDialog;
import com.jalnelix.android.wdb.talk.util.KeyboardUtils;
import com.jalnelix.android.wdb.talk.util.TalkTracker;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the panel, keyboard and pull-to-refresh listener interfaces; setupViews registers
 * this fragment with the input panel, the input-aware layout and the recycler view so their events
 * come back here.
 */
public class ConversationFragment extends BaseFragment implements
        ConversationInputPanel.StateChangeListener, ConversationInputPanel.InputPanelListener
        , KeyboardAwareLinearLayout.KeyboardVisibilityListener, OnRefreshListener {
    /**
     * Obtained with ViewModelProvider(getActivity()), so the instance belongs to the host activity
     * rather than this fragment; it stays null until observeViewModel runs.
     */
    private ConversationViewModel conversationViewModel;
    private WDLoadingLayout loadingLayout;
    private ConversationInputPanel inputPanel;
    /**
     * True when the list was at its bottom at the last scroll idle; live-message scrolls only
     * happen while it is true, and the panel-shown and panel-opened callbacks force it back to
     * true.
     */
    private boolean autoScrollEnabled = true;
    private InputAwareLayout inputAwareLayout;
    private MessageAdapter messageAdapter;
    CommonTitlebar titleBar;
    private WdRecyclerView recyclerView;
    private ChatActivityInfoView activityInfoView;
    private View contentLayout;
    private LinearLayout contentContainer;
    /**
     * The @ notice banner; its tag carries the GroupConfigBean currently shown, which
     * onNoticeClick reads back.
     */
    private View noticeContainer;
    private WdImageView noticeIcon;
    private EmojiableTextView noticeMessage;
    private EmojiableTextView noticeTitle;

    /**
     * Created lazily by showNormalDialog and reused for every later NORMAL_DIALOG action.
     */
    NormalDialog normalDialog;

    private Observer<HistoryMessageList> messageHistoryObserver = new Observer<HistoryMessageList>() {
        @Override
        public void onChanged(HistoryMessageList data) {
            LogUtil.getLogger().d("<> messageHistoryObserver");
            onHistoryMessages(data);
        }
    };
    private Observer<LiveMessageList> liveMessageObserver = new Observer<LiveMessageList>() {
        @Override
        public void onChanged(LiveMessageList data) {
            onLiveMessages(data);
        }
    };
    private Observer<Message> messageUpdateObserver = new Observer<Message>() {
        @Override
        public void onChanged(Message data) {
            onMessageUpdated(data);
        }
    };

    /**
     * Hands the quoted message straight to the input panel so the next send carries it.
     */
    private Observer<Message> messageQuoteObserver = new Observer<Message>() {
        @Override
        public void onChanged(Message data) {
            inputPanel.setQuoteMessage(data);
        }
    };

    /**
     * A null emission is ignored; otherwise the member is inserted as an @ mention into the input
     * text.
     */
    private Observer<GroupAtBean> groupAtObserver = new Observer<GroupAtBean>() {
        @Override
        public void onChanged(GroupAtBean data) {
            if (data == null) {
                return;
            }
            inputPanel.insertAtMember(data);
        }
    };

    Observer<OpenConversation> openConversationObserver = new Observer<OpenConversation>() {
        @Override
        public void onChanged(OpenConversation openConversation) {
            refreshConversation(openConversation);
        }
    };

    Observer<GroupState> inGroupObserver = new Observer<GroupState>() {
        @Override
        public void onChanged(GroupState data) {
            inputPanel.setEnableSendMsg(data);
        }
    };

    /**
     * Maps the state code to the loading layout: 1 shows content, 2 shows the spinner and 3 shows
     * the error view with retry; any other value leaves the layout as it is.
     */
    Observer<Integer> conversationStateObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer state) {
            if (state == 1) {
                loadingLayout.showNormal();
            } else if (state == 3) {
                loadingLayout.showError();
            } else if (state == 2) {
                loadingLayout.showLoading();
            }
        }
    };

    /**
     * Dispatches on the action code; TOAST skips empty messages, while TOAST_AND_NAV still
     * navigates to the url even when there is no message to show. Codes not listed here are
     * ignored.
     */
    Observer<UIAction> uiObserver = new Observer<UIAction>() {
        @Override
        public void onChanged(UIAction action) {
            if (action.code() == UIAction.TOAST.code()) {
                if (!TextUtils.isEmpty(action.message())) {
                    ToastManager.appDefaultToast(getContext(), action.message());
                }
            } else if (action.code() == UIAction.SHOW_ENTER_GROUP_DIALOG.code()) {
                showEnterGroupDialog();
            } else if (action.code() == UIAction.NORMAL_DIALOG.code()) {
                showNormalDialog(action.url(), action.message());
            } else if (action.code() == UIAction.TOAST_AND_NAV.code()) {
                if (!TextUtils.isEmpty(action.message())) {
                    ToastManager.appDefaultToast(getContext(), action.message());
                }
                Nav.from(getContext()).toUri(action.url());
            }
        }
    };

    /**
     * A true value closes the host activity; false does nothing.
     */
    Observer<Boolean> dispersedObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean dispersed) {
            if (dispersed) {
                getActivity().finish();
            }
        }
    };

    Observer<Boolean> messageRefreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean needRefresh) {
            if (needRefresh) {
                notifyDataChanged();
            }
        }
    };
    /**
     * A non-empty panelConfig list loads those extensions, and anything else loads with null. The
     * extension panel is then rebuilt, guarded because inputPanel is only assigned in setupViews.
     */
    Observer<PanelConfigBean> panelConfigObserver = new Observer<PanelConfigBean>() {
        @Override
        public void onChanged(PanelConfigBean panelConfigBean) {
            if (panelConfigBean != null && panelConfigBean.panelConfig != null && panelConfigBean.panelConfig.size() > 0) {
                ConversationExtManager.getInstance().loadExts(panelConfigBean.panelConfig);
            } else {
                ConversationExtManager.getInstance().loadExts(null);
            }
            if (inputPanel != null) {
                inputPanel.initExtensionPanel();
            }
        }
    };

    /**
     * A null bean or one without activityInfo hides the activity banner. activityDetailInfo, when
     * present, opens a bottom sheet on every emission that carries it.
     */
    Observer<GroupExtraInfoBean> groupExtraInfoObserver = new Observer<GroupExtraInfoBean>() {
        @Override
        public void onChanged(GroupExtraInfoBean bean) {
            if (bean != null) {
                if (bean.activityInfo != null) {
                    // The expanded flag is read with default true and then saved as false, so each
                    // activity id opens expanded only the first time; e.g. id 42 uses key "ac_42",
                    // and a later emission for 42 reads false.
                    boolean isExpand = FileUtil.loadBoolean(getContext(), "ac_" + bean.activityInfo.id, true);
                    FileUtil.saveBoolean(getContext(), "ac_" + bean.activityInfo.id, false);
                    activityInfoView.setVisibility(View.VISIBLE);
                    activityInfoView.setGroupExtraInfo(bean.activityInfo);
                    activityInfoView.setExpanded(isExpand);
                    if (TalkConfigLoader.listener != null) {
                        TalkConfigLoader.listener.onGroupInfo(activityInfoView, bean);
                    }
                } else {
                    activityInfoView.setVisibility(View.GONE);
                }

                if (bean.activityDetailInfo != null) {
                    // A new dialog and detail view are built per emission; the close and share
                    // buttons are looked up inside that detail view after it is set as content.
                    final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.wdb_talk_bottom_sheet_dialog);
                    final ChatActivityDetailInfoView detailView = new ChatActivityDetailInfoView(getContext());
                    detailView.setActivityDetailInfoBean(bean);
                    dialog.setContentView(detailView);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    detailView.findViewById(R.id.iv_ac_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    detailView.findViewById(R.id.iv_ac_todo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WDUT.trackClickEvent("inviteFriend");
                            ChatActivityDetailInfoView.shareActivity(getContext(), bean);
                        }
                    });
                }
            } else {
                activityInfoView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * observeViewModel runs first because it assigns conversationViewModel, which the retry
     * listener and other callbacks wired in setupViews use.
     */
    @Override
    public void initViews() {
        observeViewModel();
        setupViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.wdb_talk_fragment_chat;
    }

    @Override
    public void initData() {
        // Passes true on the first entry; the retry listener passes false when reloading after an
        // error.
        conversationViewModel.enterConversationPage(true);
    }

    /**
     * The panel's hit rect is in its parent's coordinates, while the event's are shifted by the
     * bars above; e.g. with a touch at y=600, a 120px title bar and a 60px status bar, y=420 is
     * tested against the panel rect.
     */
    public boolean isTouchInInputArea(MotionEvent event) {
        Rect inputRect = new Rect();
        inputPanel.getHitRect(inputRect);

        Rect rootViewRect = new Rect();
        getView().getRootView().getHitRect(rootViewRect);
        // The touch Y is shifted up by the title bar height and by ImmersionBar.getStatusBarHeight
        // before testing. This puts it in the same coordinates as the input panel's hit rect.
        if (inputRect.contains((int) event.getX(), (int) (event.getY() - titleBar.getHeight() - ImmersionBar.getStatusBarHeight(this)))) {
            return true;
        }
        return false;
    }

    /**
     * Every observer is registered with this fragment as lifecycle owner, so emissions are
     * delivered only while the fragment is at least started.
     */
    private void observeViewModel() {
        conversationViewModel = new ViewModelProvider(getActivity()).get(ConversationViewModel.class);
        conversationViewModel.getMessageHistoryLD().observe(this, messageHistoryObserver);
        conversationViewModel.getMessageLiveLD().observe(this, liveMessageObserver);
        conversationViewModel.getMessageUpdateLD().observe(this, messageUpdateObserver);
        conversationViewModel.getMessageQuoteLD().observe(this, messageQuoteObserver);
        conversationViewModel.getGroupAtLD().observe(this, groupAtObserver);
        conversationViewModel.getOpenConversationLD().observe(this, openConversationObserver);
        conversationViewModel.getInGroupLD().observe(this, inGroupObserver);
        conversationViewModel.getConversationStateLD().observe(this, conversationStateObserver);
        conversationViewModel.getUiLD().observe(this, uiObserver);
        conversationViewModel.getDispersedLD().observe(this, dispersedObserver);
        conversationViewModel.getMessageRefreshLD().observe(this, messageRefreshObserver);
        conversationViewModel.getPanelConfigLD().observe(this, panelConfigObserver);
        conversationViewModel.getGroupExtraInfoLD().observe(this, groupExtraInfoObserver);
    }


    /**
     * Tells the view model the page is left, then detaches each observer registered in
     * observeViewModel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        inputPanel.resumeExtensionPanel();
        conversationViewModel.leaveConversationPage(true);
        conversationViewModel.getMessageHistoryLD().removeObserver(messageHistoryObserver);
        conversationViewModel.getMessageLiveLD().removeObserver(liveMessageObserver);
        conversationViewModel.getMessageUpdateLD().removeObserver(messageUpdateObserver);
        conversationViewModel.getMessageQuoteLD().removeObserver(messageQuoteObserver);
        conversationViewModel.getGroupAtLD().removeObserver(groupAtObserver);
        conversationViewModel.getOpenConversationLD().removeObserver(openConversationObserver);
        conversationViewModel.getInGroupLD().removeObserver(inGroupObserver);
        conversationViewModel.getConversationStateLD().removeObserver(conversationStateObserver);
        conversationViewModel.getUiLD().removeObserver(uiObserver);
        conversationViewModel.getDispersedLD().removeObserver(dispersedObserver);
        conversationViewModel.getMessageRefreshLD().removeObserver(messageRefreshObserver);
        conversationViewModel.getPanelConfigLD().removeObserver(panelConfigObserver);
        conversationViewModel.getGroupExtraInfoLD().removeObserver(groupExtraInfoObserver);
    }

    /**
     * Looks up all views from the inflated layout, then binds the input panel to the input-aware
     * layout before any listener is attached.
     */
    private void setupViews() {

        contentContainer = getView().findViewById(R.id.contentContainer);
        loadingLayout = getView().findViewById(R.id.loadingLayout);
        contentLayout = getView().findViewById(R.id.contentLayout);
        inputAwareLayout = getView().findViewById(R.id.input_aware_layout);
        recyclerView = getView().findViewById(R.id.recyclerView);
        activityInfoView = getView().findViewById(R.id.view_ac_msg);
        noticeContainer = getView().findViewById(R.id.ll_notice_container);
        noticeIcon = getView().findViewById(R.id.ic_notice_icon);
        noticeTitle = getView().findViewById(R.id.tv_notice_title);
        noticeMessage = getView().findViewById(R.id.tv_notice_message);
        inputPanel = getView().findViewById(R.id.inputPanelView);
        titleBar = getView().findViewById(R.id.chatTitleBar);
        inputPanel.bind(this, inputAwareLayout);


        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object o) {
                //重新加载数据
                conversationViewModel.enterConversationPage(false);
            }
        });
        inputAwareLayout.addKeyboardListener(this);
        inputPanel.setOnConversationInputPanelStateChangeListener(this);
        inputPanel.setOnInputPanelListener(this);
        messageAdapter = new MessageAdapter(this);
        // PULL_FROM_START means pulling down at the top fires onPullDownToRefresh, which loads
        // older history.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.openPreLoading();
        recyclerView.setOnRefreshListener(this);
        // Each reported visible range is forwarded to reportExposure, which sends one exposure
        // event per message in it.
        recyclerView.setTriggerRecycleToReportListener((firstVisibleItemPosition, lastVisibleItemPosition) -> reportExposureRange(firstVisibleItemPosition, lastVisibleItemPosition), 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        // At idle, canScrollVertically(1) returns false only when the list is at its bottom;
        // scrolling up away from the bottom turns auto-scroll off so incoming messages don't pull
        // the view down.
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        if (!recyclerView.canScrollVertically(1)) {
                            autoScrollEnabled = true;
                        } else {
                            autoScrollEnabled = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // A tap on the list resets the input panel; a scroll step whose vertical distance exceeds
        // the threshold (5.0 passed through dip2px) also resets it and notifies the config
        // listener.
        GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogUtil.getLogger().d("CommonMessageHolder head onSingleTapUp--");
                inputPanel.resetInputState();
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.getLogger().d("CommonMessageHolder head onScroll==" + distanceY);
                if (Math.abs(distanceY) > AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5.0F)) {
                    inputPanel.resetInputState();

                    if (TalkConfigLoader.listener != null) {
                        TalkConfigLoader.listener.onReset();
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        };
        final GestureDetectorCompat gestureDetector =
                new GestureDetectorCompat(getContext(), onGestureListener);

        // The detector only watches touches; returning false lets the recycler view still handle
        // them for scrolling and clicks.
        recyclerView.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });


        // The keyboard is hidden first; if onBackPressed throws, the activity is finished instead
        // so the back button always leaves.
        titleBar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                //回退上一个页面，如果有输入面板，收起
                KeyboardUtils.hideKeyboard(getActivity());
                try {
                    getActivity().onBackPressed();
                } catch (Throwable e) {
                    getActivity().finish();
                }

            }
        });
    }

    private void reportExposureRange(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        reportExposure(firstVisibleItemPosition, lastVisibleItemPosition);
    }

    /**
     * Slides the view right by the given width over 800 ms and only then sets it GONE; the null
     * check guards the end callback.
     */
    private void hideViewWithAnimation(final View target, int width) {
        ViewAnimator
                .animate(new View[]{target})
                .translateRight(width)
                .duration(800L)
                .onEnd(new AnimationListener.EndListener() {
                    @Override
                    public void onAnimationEnd() {
                        LogUtil.getLogger().d("animToRight onAnimationEnd");
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                    }
                }).start();
    }

    /**
     * With isStack true the banner is shown only when the config's target item is off screen; e.g.
     * visible items 10..20 and position 15 hide the banner and return, while position 3 shows it.
     */
    private void showGroupConfig(GroupConfigBean config, boolean isStack) {
        if (!isStack) {
            //非滚动的条件
            noticeContainer.setVisibility(View.VISIBLE);
        } else {
            //滚动条件
            int firstVisibleItemPosition = recyclerView.getContentView().getFirstVisiblePosition();
            int lastVisibleItemPosition = recyclerView.getContentView().getLastVisiblePosition();
            LogUtil.getLogger().d("@---initGroupConfig" + firstVisibleItemPosition + ":" + lastVisibleItemPosition + "==" + config.position);
            if (config.position >= firstVisibleItemPosition && config.position <= lastVisibleItemPosition) {
                noticeContainer.setVisibility(View.GONE);
                return;
            }
            noticeContainer.setVisibility(View.VISIBLE);
        }

        noticeIcon.load(config.icon);
        // Type 1 shows the title as a single 13sp link-coloured line; any other type shows the
        // title plus content at 12sp.
        if (config.type == 1) {
            noticeTitle.setVisibility(View.GONE);
            noticeMessage.setText(config.title);
            noticeMessage.setTextSize(13);
            noticeMessage.setTextColor(getResources().getColor(R.color.wdb_talk_system_message_link));
        } else {
            noticeTitle.setVisibility(View.VISIBLE);
            noticeTitle.setText(config.title);
            noticeMessage.setText(config.content);
            noticeMessage.setTextSize(12);
            noticeMessage.setTextColor(getResources().getColor(R.color.wdb_talk_333));
        }
        // The config is kept in the tag so the click handler knows which notice was tapped.
        noticeContainer.setTag(config);
        noticeContainer.setOnClickListener(view -> onNoticeClick(view));
        // Removing the pending runnable first restarts the 10-second auto-hide, so only the most
        // recent notice's timer can fire.
        noticeContainer.removeCallbacks(hideNoticeRunnable);
        noticeContainer.postDelayed(hideNoticeRunnable, 10000);
    }

    /**
     * Type 1 stores the config as current and jumps to the message in the list; other types
     * navigate to referenceUrl and advance to the next notice.
     */
    private void onNoticeClick(View view) {
        if (TalkConfigLoader.listener != null) {
            TalkConfigLoader.listener.onReset();
        }
        GroupConfigBean config = (GroupConfigBean) view.getTag();
        TalkTracker.INSTANCE.trackAtClick(config, conversationViewModel.groupId);
        // The config listener and tracker run before this check, so tracking still happens even
        // when the list is gone.
        if (recyclerView == null) {
            return;
        }
        if (config.type == 1) {
            conversationViewModel.setCurrentGroupConfig(config);
            showGroupConfigNotice();
        } else {
            Nav.from(getContext()).toUri(config.referenceUrl);
            showNextGroupConfig();
        }
    }

    /**
     * Drops the current config and shows the next one without the visibility test, or animates the
     * banner away when none is left.
     */
    private void showNextGroupConfig() {
        conversationViewModel.removeCurrentGroupConfig();
        GroupConfigBean config = conversationViewModel.getNextGroupConfig();
        if (config != null) {
            showGroupConfig(config, false);
        } else {
            hideNoticeView();
        }
    }

    /**
     * Animates only when the banner is visible, so repeated calls don't restart the slide on a
     * hidden view.
     */
    private void hideNoticeView() {
        if (noticeContainer != null && noticeContainer.getVisibility() == View.VISIBLE) {
            hideViewWithAnimation(noticeContainer, noticeContainer.getWidth());
        }
    }

    /**
     * The refresh indicator is stopped first so it ends even when the list below is empty.
     */
    private void onHistoryMessages(HistoryMessageList list) {

        recyclerView.onRefreshComplete();
        if (list.isFirstPage) {
            if (list.allMessages == null || list.allMessages.size() == 0) {
                return;
            }
            // A first page replaces the adapter data and jumps to the last message; the nested
            // post runs after that jump is laid out, so scrollToGroupConfigItem sees the new
            // visible range.
            messageAdapter.setNewData(list.allMessages);
            recyclerView.getContentView().post(() -> {
                scrollToPosition(list.allMessages.size() - 1, false);
                recyclerView.getContentView().post(() -> scrollToGroupConfigItem());
            });
        } else {
            // A later page with no new messages means nothing older remains, so the banner moves
            // on to the next config.
            if (list.changeMessages == null || list.changeMessages.size() == 0) {
                showNextGroupConfig();
                return;
            }
            // Older messages go on top, and the jump to the @ target is retried now that more
            // history is present.
            messageAdapter.prependMessages(list.changeMessages);
            showGroupConfigNotice();
        }
    }

    /**
     * Shows the next config with the visibility test, so a target already on screen gets no
     * banner.
     */
    private void scrollToGroupConfigItem() {
        GroupConfigBean config = conversationViewModel.getNextGroupConfig();
        if (config != null) {
            showGroupConfig(config, true);
        }
    }

    /**
     * Posting defers the jump until after the list has laid out its latest data; without a current
     * config the banner is hidden instead.
     */
    private void showGroupConfigNotice() {
        if (conversationViewModel.getGroupConfig() != null) {
            recyclerView.getContentView().post(new Runnable() {
                @Override
                public void run() {
                    scrollToGroupConfigPosition();
                }
            });
        } else {
            hideNoticeView();
        }
    }

    /**
     * Uses the config's own position when it is positive, otherwise the view model's position. A
     * positive position scrolls there and then highlights the item. Zero or less scrolls to the
     * top and asks the view model to page history toward the @ message; a false return means no
     * such load started, so the banner advances.
     */
    private void scrollToGroupConfigPosition() {
        if (conversationViewModel.getGroupConfig() != null) {
            int position;
            if (conversationViewModel.getGroupConfig().position > 0) {
                //@消息下，直接@那条
                position = conversationViewModel.getGroupConfig().position;
            } else {
                //收到新@消息，跳转到第一次@消息，@消息列表，跳转第一个@消息
                position = conversationViewModel.getPosition();
            }
            if (position > 0) {
                // An offset of 0 is not greater than 0, so this takes the smoothScrollToPosition
                // path in scrollToPositionWithOffset.
                scrollToPositionWithOffset(position, 0, true);
                recyclerView.getContentView().post(() -> animateToItemDelayed(position));
            } else {
                scrollToPositionWithOffset(0, 0, true);
                if (!conversationViewModel.loadHistoryMessageByAT(position, false)) {
                    showNextGroupConfig();
                }
            }
        }
    }

    private void animateToItemDelayed(int position) {
        setItemAnimatorAt(position);
    }

    /**
     * Highlights the item through the adapter, then advances to the next notice 1 second later.
     */
    private void setItemAnimatorAt(int position) {
        LogUtil.getLogger().d("atItemAnimator--send-" + position);
        messageAdapter.setItemAnimator(position);
        recyclerView.getContentView().postDelayed(() -> showNextGroupConfig(), 1000);
    }

    /**
     * Rebinds every item, used when the view model reports that displayed messages need a refresh.
     */
    private void notifyDataChanged() {
        messageAdapter.notifyDataSetChanged();
    }

    private void onMessageUpdated(Message message) {
        messageAdapter.updateMessage(message);
    }

    /**
     * The refresh indicator is stopped first; an empty full list changes nothing else.
     */
    private void onLiveMessages(LiveMessageList list) {
        recyclerView.onRefreshComplete();
        LogUtil.getLogger().d("loadNewMessage-->" + list.toString());
        if (list.allMessages == null || list.allMessages.size() <= 0) {
            return;
        }
        //在底部才显示新消息
        if (list.changeMessages != null && list.changeMessages.size() == 1 && list.allMessages.get(list.allMessages.size() - 1).getServerMsgId() == (list.changeMessages.get(0).getServerMsgId())
        ) {
            // A single changed message that matches the last one in the full list is a plain
            // arrival, so it is appended; any other change replaces the whole data set.
            messageAdapter.appendMessages(list.changeMessages);
            recyclerView.getContentView().postDelayed(() -> scrollToLastIfAutoScroll(), 100);

        } else {
            messageAdapter.setNewData(list.allMessages);
            recyclerView.getContentView().postDelayed(() -> scrollToLastDelayed(), 100);
        }
    }

    /**
     * Skipped when the user has scrolled up, so reading older messages isn't interrupted.
     */
    private void scrollToLastIfAutoScroll() {
        if (autoScrollEnabled) {
            scrollToPosition(messageAdapter.getData().size() - 1, true);
        }
    }

    /**
     * Gated by autoScrollEnabled just like the append path, so the full replacement also leaves a
     * scrolled-up list in place.
     */
    private void scrollToLastDelayed() {
        if (autoScrollEnabled) {
            scrollToPosition(messageAdapter.getData().size() - 1, true);
        }
    }

    /**
     * Does nothing without group info. Otherwise it clears the input and removes the old
     * right-side widgets before adding buttons, so reopening a conversation doesn't duplicate
     * them.
     */
    private void refreshConversation(OpenConversation openConversation) {
        if (openConversation != null && openConversation.localGroupInfoVo != null) {
            inputPanel.clearInput();
            titleBar.getRightLayout().removeAllViews();
            titleBar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_talk_ic_titlebar_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasPermission(GroupState.CLICK_GROUP_INFO)) {
                        // The group page URL is the configured "spaceGroupUrl" string with the
                        // group id appended; e.g. value "X" and id "7" give "X7". Without that key
                        // the click does nothing.
                        Map<String, String> groupConfig = ConfigCenter.getInstance().getConfigSync(Globals.getApplication(), "talkGroupConfig", Map.class);
                        if (groupConfig != null && groupConfig.containsKey("spaceGroupUrl")) {
                            String url = groupConfig.get("spaceGroupUrl") + openConversation.localGroupInfoVo.groupId;
                            Nav.from(Globals.getApplication()).toUri(url);

                        }
                    }
                }
            });
            // spaceSource 4 gets no group-switch button and announces FALSE to the chat-group
            // event. Without space info the button stays.
            if (openConversation.spaceInfoVo == null || openConversation.spaceInfoVo.spaceSource != 4) {
                titleBar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_talk_ic_titlebar_group, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftInput();
                        WDUT.trackClickEvent("moreGroup", new HashMap<String, String>(1));
                        // Action 1 is posted on the menu event for whatever handles group
                        // switching.
                        ChangeGroup changeGroup = new ChangeGroup();
                        changeGroup.action = 1;
                        WDMessager.getInstance().post("EVENT_MENU_ACTION", changeGroup);
                    }
                });
                WDMessager.getInstance().post("EVENT_INIT_CHAT_GROUP_ACTION", Boolean.TRUE);
            } else {
                WDMessager.getInstance().post("EVENT_INIT_CHAT_GROUP_ACTION", Boolean.FALSE);
            }
            LogUtil.getLogger().d("refreshConversation");
            if (TalkConfigLoader.listener != null) {
                LogUtil.getLogger().d("refreshConversation chatTitleEventListener");
                TalkConfigLoader.listener.onInit(getActivity(), titleBar, contentContainer, openConversation);
            }

            appendPageProperties(openConversation);
        }
    }

    /**
     * Starts from the view model's params; the group and space fields are put afterwards, so they
     * overwrite any params with the same keys.
     */
    private void appendPageProperties(OpenConversation openConversation) {
        Map props = new HashMap<>();
        if (conversationViewModel.mParams != null && !conversationViewModel.mParams.isEmpty()) {
            props.putAll(conversationViewModel.mParams);
        }
        if (openConversation.localGroupInfoVo != null) {
            props.put("groupName", openConversation.localGroupInfoVo.groupName);
            props.put("groupId", openConversation.localGroupInfoVo.groupId);
        }
        if (openConversation.spaceInfoVo != null) {
            props.put("spaceId", openConversation.spaceInfoVo.spaceId);
            props.put("spaceName", openConversation.spaceInfoVo.spaceName);
        }
        WDUT.appendPageProperty(this, props);
    }

    /**
     * An empty or inverted range reports nothing. Indices past the adapter data end the loop; e.g.
     * range 3..6 with 5 messages reports 3 and 4, then returns at 5.
     */
    private void reportExposure(int first, int last) {
        LogUtil.getLogger().d("report--" + first + ":" + last);
        if (first > last) {
            return;
        }
        for (; first <= last; first++) {
            if (first >= messageAdapter.getData().size()) {
                return;
            }
            Message message = messageAdapter.getData().get(first);
            HashMap<String, String> arg = new HashMap<>(5);
            arg.put("msgType", String.valueOf(message.getMessageType().getValue()));
            arg.put("subType", String.valueOf(message.getMessageSubType()));
            WDUT.trackExposure(arg, "newChat", "cardMsg");
        }
    }

    @Override
    public void onPullUpToRefresh() {
    }

    @Override
    public void onPullDownToRefresh() {
        // The result comes back through messageHistoryObserver, whose onHistoryMessages ends the
        // refresh indicator.
        conversationViewModel.loadHistoryMessage(false);
    }


    /**
     * The text and callback are replaced on every call; the dialog is shown only when it is not
     * already added, visible or being removed, so repeated actions just update the reused
     * instance.
     */
    private void showNormalDialog(final String url, String des) {
        if (normalDialog == null) {
            normalDialog = new NormalDialog();
        }
        normalDialog.setDes(des).setCallback(new NormalDialog.NormalDialogCallback() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onEnter() {
                Nav.from(getContext()).toUri(url);
            }
        });
        if (getActivity() != null && !normalDialog.isAdded() && !normalDialog.isVisible() && !normalDialog.isRemoving()) {
            normalDialog.show(getActivity().getSupportFragmentManager(), "NormalDialog");
        }
    }

    private void showEnterGroupDialog() {
        if (inputPanel != null) {
            inputPanel.showEnterGroupDialog();
        }
    }

    /**
     * Kept as a single instance so showGroupConfig can cancel the pending hide with
     * removeCallbacks.
     */
    Runnable hideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            hideNoticeView();
        }
    };

    /**
     * Skips when the activity is gone, when the window's soft input mode is
     * SOFT_INPUT_STATE_HIDDEN, or when no view has focus.
     */
    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && activity.getCurrentFocus() != null) {
            /*隐藏软键盘*/
            KeyboardUtils.hideKeyboardForView(getActivity().getCurrentFocus());
        }
    }

    @Override
    public void onInputPanelHidden() {
        // Passes the hidden state on to the panel so it can update its own input state.
        inputPanel.onKeyboardHidden();
    }

    @Override
    public void onInputPanelShown() {
        // Other panels are closed before the list is scrolled to the last item 100 ms later.
        inputPanel.hideAllPanels();
        //自动下拉到底部
        autoScrollEnabled = true;
        recyclerView.getContentView().postDelayed(() -> scrollToLastOnInputPanelShown(), 100);
    }

    private void scrollToLastOnInputPanelShown() {
        // Uses getItemCount rather than the data size and jumps without animation.
        scrollToPosition(messageAdapter.getItemCount() - 1, false);
    }

    @Override
    public void onPanelOpened() {
        // 防止上一次自动滚动取消了
        autoScrollEnabled = true;
        // The 100 ms delay gives the opened panel time to resize the layout before the jump to the
        // bottom.
        recyclerView.getContentView().postDelayed(() -> scrollToLastOnPanelOpened(), 100);
    }

    private void scrollToLastOnPanelOpened() {
        scrollToPosition(messageAdapter.getItemCount() - 1, false);
    }


    @Override
    public void onPanelClosed() {
    }

    /**
     * Replaces the input panel's text; exposed for callers outside this fragment.
     */
    public void setInputText(String text) {
        inputPanel.setInputText(text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes of 32768 and above are offered to the extension panel; if it doesn't
        // handle one, only a log line is written.
        if (requestCode >= 32768) {
            if (inputPanel.extensionPanel.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
            LogUtil.getLogger().d("extension can not handle " + requestCode);
        }
    }

    @Override
    public void onSend() {
        // A send consumes the pending @ mention, so the view model's @ state is cleared.
        conversationViewModel.clearGroupAt();
    }

    @Override
    public boolean isInputAllowed() {
        // Whether the user may type is decided by CLICK_ENTER_MESSAGE. The more-menu button checks
        // CLICK_GROUP_INFO.
        return conversationViewModel.checkPermission(GroupState.CLICK_ENTER_MESSAGE);
    }

    @Override
    public void onPanelShown() {
        // Scrolls to the last item after 100 ms, without the autoScrollEnabled check.
        recyclerView.getContentView().postDelayed(() -> scrollToLastOnPanelShown(), 100);
    }

    private void scrollToLastOnPanelShown() {
        scrollToPosition(messageAdapter.getItemCount() - 1, false);
    }

    /**
     * Integer.MIN_VALUE is never greater than 0, so this always takes the smooth or immediate path
     * and never the offset one.
     */
    private void scrollToPosition(int position, boolean smooth) {
        //如果列表<5，则从顶部显示，忽略reverse
        scrollToPositionWithOffset(position, Integer.MIN_VALUE, smooth);
    }

    /**
     * stackFromEnd is enabled only when there are more than 5 messages; e.g. 3 messages stay
     * anchored at the top. A positive offset aligns the item at that offset, smooth uses the
     * wrapper's animated scroll, otherwise it jumps. Nothing happens if the layout manager is not
     * a LinearLayoutManager.
     */
    private void scrollToPositionWithOffset(int position, int offset, boolean smooth) {
        if (recyclerView.getContentView().getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getContentView().getLayoutManager();
            llm.setStackFromEnd(messageAdapter.getData().size() > 5);
            if (offset > 0) {
                llm.scrollToPositionWithOffset(position, offset);
            } else if (smooth) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                llm.scrollToPosition(position);
            }
        }
    }

    /**
     * Delegates to the view model's permission check; the title bar's more button uses it with
     * CLICK_GROUP_INFO.
     */
    public boolean hasPermission(int type) {
        return conversationViewModel.checkPermission(type);
    }
}
