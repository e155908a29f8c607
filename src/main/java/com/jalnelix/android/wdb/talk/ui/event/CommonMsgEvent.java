/*
 * Base handler for user gestures on a chat message. Each entry point reads the message from the
 * bundle under "key_message" and stores it, the context and, outside onClick, the
 * ConversationViewModel in fields that later steps read. A long press builds a bubble popup of
 * quote, recall and delete actions filtered by the enable checks, and a chosen item is dispatched
 * back to quote, recall or delete. Recall confirms through a bottom sheet and sends its request
 * through the view model. Head taps open the sender's profile and refresh member info, head long
 * presses hand the message to groupAt, and error taps resend.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.adapter.PopActionAdapter;
import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.BottomAction;
import com.jalnelix.android.wdb.talk.model.GroupState;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.android.wdb.talk.model.UserIdentify;
import com.jalnelix.android.wdb.talk.thor.bean.GetUserInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.RecallMessageRes;
import com.jalnelix.android.wdb.talk.ui.event.action.Delete;
import com.jalnelix.android.wdb.talk.ui.event.action.Quote;
import com.jalnelix.android.wdb.talk.ui.event.action.ReCall;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;
import com.jalnelix.android.wdb.talk.ui.view.PopItemDecoration;
import com.jalnelix.android.wdb.talk.ui.view.bubble.Auto;
import com.jalnelix.android.wdb.talk.ui.view.bubble.BubbleDialog;
import com.jalnelix.android.wdb.talk.ui.view.bubble.BubbleLayout;
import com.jalnelix.android.wdb.talk.ui.view.dialog.ReCallBottomDialog;
import com.jalnelix.android.wdb.talk.ui.view.dialog.ReCallInvalidDialog;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonMsgEvent implements MsgEvent, Delete, Quote, ReCall {
    /**
     * These three fields are overwritten by each gesture entry point and read later by menu
     * actions and callbacks, so a later gesture replaces the message that earlier callbacks act
     * on.
     */
    protected Context mContext;
    /**
     * Assigned only in the long-press, head and error handlers, not in onClick, so the menu and
     * recall paths rely on one of those having run first.
     */
    protected ConversationViewModel mViewModel;
    protected Message mMessage;
    /**
     * Rebuilt for each popup: it is cleared, filled by setupLongItem, then handed to the adapter.
     */
    List<PopAction> longItemList = new ArrayList<>();
    /**
     * Kept so the item click listener can dismiss the popup it belongs to; showPop replaces it
     * each time.
     */
    BubbleDialog bubbleDialog;

    @Override
    public void onClick(Context context, Bundle data) {
        mContext = context;
        mMessage = (Message) data.getSerializable("key_message");
        // onClick only stores and tracks the message; navigation is left to subclasses, which call
        // this first.
        cardTrackEvent(mMessage);
    }

    public void cardTrackEvent(Message message) {
        if (message == null) return;
        // Tracks under the event name "cardMsg" with the map from getTrackMap, which subclasses
        // extend.
        WDUT.trackClickEvent("cardMsg", getTrackMap(message));
    }

    public HashMap<String, Object> getTrackMap(Message message) {
        // The initial capacity of 5 leaves room for the two base keys plus up to three keys a
        // subclass adds.
        HashMap<String, Object> map = new HashMap<>(5);
        map.put("msgType", message.getMessageType().getValue());
        map.put("subType", message.getMessageSubType());
        return map;
    }

    @Override
    public boolean onLongClick(Context context, View view, Bundle data) {
        mContext = context;
        // The context must be a FragmentActivity. The view model is scoped to the activity, so
        // every handler gets the one instance held for it.
        mViewModel = new ViewModelProvider((FragmentActivity) context).get(ConversationViewModel.class);
        mMessage = (Message) data.getSerializable("key_message");
        if (mMessage == null) return false;
        // The gesture is ignored when the view model's permission check for
        // GroupState.CLICK_ENTER_MESSAGE fails.
        if (!checkPermission()) return false;
        // Whether the message was sent by this user decides if the bubble aligns to the right.
        showPop(view, mMessage.isSendDirect());
        // Returns false on every path, including after the popup is shown.
        return false;
    }

    @Override
    public boolean onHeadLongClick(Context context, View view, Bundle data) {
        mContext = context;
        mViewModel = new ViewModelProvider((FragmentActivity) context).get(ConversationViewModel.class);
        mMessage = (Message) data.getSerializable("key_message");
        // Unlike onLongClick, every path here returns true, reporting the long press as consumed.
        if (mMessage == null) return true;
        if (!checkPermission()) return true;
        // Only a successfully sent message from another member is passed to groupAt.
        if (mMessage.getStatus() == Message.Status.SEND && !mMessage.isSendDirect()) {
            mViewModel.groupAt(mMessage);
        }
        return true;
    }

    @Override
    public void onHeadClick(Context context, View view, Bundle data) {
        mContext = context;
        mViewModel = new ViewModelProvider((FragmentActivity) context).get(ConversationViewModel.class);
        mMessage = (Message) data.getSerializable("key_message");
        if (mMessage == null) return;
        if (TextUtils.isEmpty(mMessage.getSenderId())) return;

        StringBuffer stringBuffer = new StringBuffer();
        // The profile link carries the sender id as userId with showChat=1 and sourceType=2.
        // Navigation happens before any conversation lookup, so it runs even when the conversation
        // is unknown.
        stringBuffer.append("weidianbuyer://wdb/seller_profile?showChat=1&sourceType=2&userId=" + mMessage.getSenderId());
        Nav.from(mContext).toUri(stringBuffer.toString());

        Conversation conversation = ConversationManager.INSTANCE.getConversation(mMessage.getGroupId());
        if (conversation == null) return;

        if (conversation.getMSelfInfo() != null) {
            String selfId = conversation.getMSelfInfo().getMId();
            // Member info is refreshed only for other members; tapping one's own avatar just
            // navigates.
            if (!mMessage.getSenderId().equals(selfId)) {
                mViewModel.requestUserInfo(mMessage.getGroupId(), mMessage.getSenderId(), new ThorCallback<GetUserInfoBean>() {
                    @Override
                    public void onSuccess(ThorStatus status, GetUserInfoBean data) {
                        // The reply is applied only when both ids are present and only to a member
                        // already in the cached conversation. Name and avatar are updated in place
                        // and then passed to onUserInfoChange.
                        if (data != null && !TextUtils.isEmpty(data.userId) && !TextUtils.isEmpty(data.groupId)) {
                            Conversation conversation = ConversationManager.INSTANCE.getConversation(data.groupId);
                            GroupMemberInfo groupMemberInfo = conversation != null ? conversation.getGroupMemberInfo(data.userId) : null;
                            if (groupMemberInfo != null) {
                                groupMemberInfo.setName(data.userName);
                                groupMemberInfo.setHeadUrl(data.userImg);
                                mViewModel.onUserInfoChange(groupMemberInfo);
                            }
                        }

                    }

                    // A failure is ignored; the profile page has already been opened.
                    public void onFailure(ThorException exception) {

                    }
                });
            }
        }
    }

    @Override
    public void onErrorClick(Context context, View view, Bundle data) {
        mContext = context;
        mViewModel = new ViewModelProvider((FragmentActivity) context).get(ConversationViewModel.class);
        mMessage = (Message) data.getSerializable("key_message");
        if (mMessage == null) return;
        if (!checkPermission()) return;
        // Resends the same message object through the view model once the permission check passes.
        mViewModel.sendMessage(mMessage);
    }

    private void showPop(View view, boolean isSelf) {
        // Cleared first because setupLongItem only appends, so actions from an earlier long press
        // would pile up.
        longItemList.clear();
        setupLongItem();
        // No popup is shown when no action is enabled.
        if (longItemList.size() == 0) return;
        RecyclerView recyclerView = new RecyclerView(view.getContext());
        recyclerView.setBackgroundResource(R.color.wdb_talk_333);
        // 6 dp dividers and 3 dp horizontal padding, converted to pixels for the screen density.
        int dividerSize = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6.0F);
        int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3.0F);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        PopActionAdapter adapter = new PopActionAdapter();
        recyclerView.setAdapter(adapter);
        PopItemDecoration itemDecoration = new PopItemDecoration(view.getContext());
        itemDecoration.setDividerColor(view.getContext().getResources().getColor(R.color.wdb_talk_main_color));
        itemDecoration.setDividerSize(dividerSize);
        recyclerView.addItemDecoration(itemDecoration);

        adapter.setNewData(longItemList);
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            public void onItemClick(View view, int position) {
                // The tag on the clicked item view is read as its PopAction; an item without a tag
                // does nothing.
                if (view.getTag() != null) {
                    PopAction popAction = (PopAction) view.getTag();
                    HashMap<String, Object> map = new HashMap<>(1);
                    map.put("pressName", popAction.actionName);
                    // The action name is tracked under "press" before the action runs, and the
                    // popup is dismissed afterwards.
                    WDUT.trackClickEvent("press", map);
                    onDialogItemClick(popAction.action());
                    if (bubbleDialog != null && bubbleDialog.isShowing()) {
                        bubbleDialog.dismiss();
                    }
                }
            }
        });

        BubbleLayout bubbleLayout = new BubbleLayout(view.getContext());
        bubbleLayout.setShadowRadius(0);
        bubbleLayout.setShadowX(0);
        bubbleLayout.setShadowY(0);
        bubbleLayout.setArrowDownLeftRadius(0);//不规则弧度
        bubbleLayout.setArrowDownRightRadius(0);//不规则弧度
        bubbleLayout.setBubbleColor(Color.parseColor("#333333"));
        // The bubble is anchored to the pressed view, placed above or below it as space allows,
        // offset 50 dp vertically and right-aligned for the user's own messages. 30 dp is passed
        // as the third layout argument.
        bubbleDialog = new BubbleDialog(view.getContext())
                .setBubbleLayout(bubbleLayout)
                .addContentView(recyclerView)
                .setClickedView(view)
                .setTransParentBackground()
                .autoPosition(Auto.UP_AND_DOWN)
                .setOffsetY(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 50.0F))
                .setPosition(BubbleDialog.Position.TOP, BubbleDialog.Position.BOTTOM)
                .setAlignRight(isSelf)
                .setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(view.getContext(), 30.0F));
        bubbleDialog.show();
    }

    public void onDialogItemClick(int action) {
        // Matches the action code against each PopAction's code; an unmatched code does nothing.
        if (action == PopAction.DELETE.action()) {
            delete();
        } else if (action == PopAction.QUOTE.action()) {
            quote();
        } else if (action == PopAction.RECALL.action()) {
            recall();
        }
    }

    public void setupLongItem() {
        if (enableQuote()) longItemList.add(PopAction.QUOTE);

        if (enableRecall()) longItemList.add(PopAction.RECALL);

        if (enableDelete()) longItemList.add(PopAction.DELETE);

        // Sorts by action code in ascending order, so menu order follows the codes, not the order
        // of the add calls. If DELETE had a smaller code than QUOTE, DELETE would appear first.
        Collections.sort(longItemList, new Comparator<PopAction>() {
            @Override
            public int compare(PopAction lhs, PopAction rhs) {
                return lhs.action() - rhs.action();
            }
        });
    }

    @Override
    public boolean enableDelete() {
        return false;
    }

    @Override
    public void delete() {

    }

    @Override
    public boolean enableRecall() {
        // Only messages with status SEND can be recalled.
        if(mMessage.getStatus() != Message.Status.SEND)return false;

        Conversation conversation = ConversationManager.INSTANCE.getConversation(mMessage.getGroupId());
        // Recall is hidden when either the conversation or the user's own member record is
        // missing.
        if (conversation == null || conversation.getMSelfInfo() == null) return false;
        GroupMemberInfo groupSelfInfo = conversation.getMSelfInfo();
        int selfIdentity = groupSelfInfo.getIdentify();
        // The sender's info comes from the conversation's member list and falls back to the info
        // carried by the message.
        GroupMemberInfo memberInfo = conversation.getGroupMemberInfo(mMessage.getSenderId());
        if(memberInfo == null) {
            memberInfo = mMessage.getSenderInfo();
        }
        int identity = memberInfo.getIdentify();
        // The owner may recall anything. An admin may recall their own messages within 3 minutes
        // and regular members' messages at any time, but never another admin's or the owner's.
        // Anyone else may recall only their own messages within 3 minutes.
        if (selfIdentity == UserIdentify.GROUP_OWNER.code()) {
            // 群主权限
            return true;
        } else if (selfIdentity == UserIdentify.ADMIN.code()) {
            // 管理员权限
            if (memberInfo.getMId().equals(groupSelfInfo.getMId())) {
                // 自己发的,可以撤回3分钟
                return !(Math.abs(mMessage.getTimestamp() - System.currentTimeMillis()) > 3 * 60 * 1000);
            } else if (identity == UserIdentify.ADMIN.code() || identity == UserIdentify.GROUP_OWNER.code()) {
                // 管理员/群主，不能撤销
                return false;
            } else {
                // 普通成员,可以撤销
                return true;
            }
        } else {
            // 普通成员,可以撤销3分钟之内的自己发的消息
            if (!mMessage.isSendDirect()) return false;
            // The window is 3 * 60 * 1000 = 180000 ms, measured with abs in either direction. A
            // message stamped 2 minutes ahead of the device clock still qualifies, and at exactly
            // 180000 ms recall is still allowed.
            return !(Math.abs(mMessage.getTimestamp() - System.currentTimeMillis()) > 3 * 60 * 1000);
        }
    }

    @Override
    public void recall() {
        // Recall never sends a request directly; it always goes through the confirmation sheet
        // first.
        showRecallDialog();
    }

    private void showRecallDialog() {
        // The sheet rows are, in order, a title, plain recall, an optional recall that also mutes
        // the sender for 7 days, and a cancel row.
        List<BottomAction> bottomActions = new ArrayList<>();
        BottomAction titleAction = new BottomAction("是否撤回该条消息", BottomAction.ACTION_TITLE);
        BottomAction recallAction = new BottomAction("撤回", BottomAction.ACTION_SHOW);

        bottomActions.add(titleAction);
        bottomActions.add(recallAction);
        // Relies on enableRecall having found this conversation and its self info before RECALL
        // was offered.
        GroupMemberInfo groupSelfInfo = ConversationManager.INSTANCE.getConversation(mMessage.getGroupId()).getMSelfInfo();
        int selfIdentity = groupSelfInfo.getIdentify();
        // The recall-and-mute row is offered only to owners and admins, and only for messages from
        // other members.
        if (selfIdentity == UserIdentify.GROUP_OWNER.code()
                || selfIdentity == UserIdentify.ADMIN.code()) {
            if (!mMessage.isSendDirect()) {
                BottomAction recallAndBanAction = new BottomAction("撤回并同时禁言7天", BottomAction.ACTION_SHOW);
                bottomActions.add(recallAndBanAction);
            }
        }
        bottomActions.add(new BottomAction("", BottomAction.ACTION_CANCEL));

        ReCallBottomDialog bottomDialog = new ReCallBottomDialog();
        bottomDialog.setActions(bottomActions);
        bottomDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "bottomDialog");

        // The listener is set after show(); clicks are told apart by row label.
        bottomDialog.setListener(new ReCallBottomDialog.ItemClickListener() {
            public void onDismiss() {

            }

            @Override
            public void onItemClick(BottomAction action, int pos) {
                // The choice is recognised by comparing label text, so these strings must match
                // the labels built above. The second label also sets the mute flag of the request.
                if (action.action.equals("撤回") || action.action.equals("撤回并同时禁言7天")) {
                    mViewModel.requestRecallMessage(mMessage, action.action.equals("撤回并同时禁言7天"), new ThorCallback<RecallMessageRes>() {
                        @Override
                        public void onSuccess(ThorStatus status, RecallMessageRes data) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("hasRecall", data.recallInfo.hasRecall);
                            map.put("canReedit", data.recallInfo.canReedit);
                            map.put("recallerName", data.recallInfo.recallerName);
                            map.put("recallerId", data.recallInfo.recallerId);
                            // The server's recall info is stored as JSON under "recall" in the
                            // message's extras before the view model applies the recall.
                            mMessage.getMessageContent().getMsgExtra().put("recall", JSON.toJSONString(data.recallInfo));
                            mViewModel.recallMessage(mMessage);
                        }

                        public void onFailure(ThorException exception) {
                            // On failure the server's description is shown in a separate dialog.
                            recallFail(exception.getDescription());
                        }
                    });
                }
                // Every row click, including title and cancel, closes the sheet.
                bottomDialog.dismiss();
            }
        });

    }

    private void recallFail(String msg) {
        ReCallInvalidDialog bottomDialog = new ReCallInvalidDialog();
        bottomDialog.setMessage(msg);
        bottomDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "bottomDialog");
    }

    @Override
    public boolean enableQuote() {
        // Quoting is allowed only for sent image or text messages, compared by type value.
        return (mMessage.getMessageType().getValue() == MessageType.IMAGE.getValue() || mMessage.getMessageType().getValue() == MessageType.TEXT.getValue()) && mMessage.getStatus() == Message.Status.SEND;
    }

    @Override
    public void quote() {
        mViewModel.quoteMessage(mMessage);
    }

    public boolean checkPermission() {
        // onLongClick, onHeadLongClick and onErrorClick gate on this check; onClick and
        // onHeadClick do not.
        return mViewModel.checkPermission(GroupState.CLICK_ENTER_MESSAGE);
    }
}
