/*
 * Backs a group chat screen: it resolves group and space ids from route parameters and the
 * launching intent, binds itself as the listener of the matching Conversation, and asks the remote
 * TalkService to open the conversation. The response feeds ban and role flags, group info, the
 * queue of @-mention jump targets and several LiveData streams the screen observes. Conversation
 * callbacks for new or history messages, connection changes, group events and membership exits are
 * turned into values on those streams. The local groupId and spaceId fields key every later
 * request, so enterConversationPage must run after getInitData and before any send or permission
 * call.
 */
package com.jalnelix.android.wdb.talk.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.talk.TalkConfigLoader;
import com.jalnelix.android.wdb.talk.db.TalkDao;
import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupInfo;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.IMessageChangeListener;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.TextMessageContent;
import com.jalnelix.android.wdb.talk.model.GroupAtBean;
import com.jalnelix.android.wdb.talk.model.GroupConfigBean;
import com.jalnelix.android.wdb.talk.model.GroupState;
import com.jalnelix.android.wdb.talk.model.PanelConfigBean;
import com.jalnelix.android.wdb.talk.model.UIAction;
import com.jalnelix.android.wdb.talk.model.UserIdentify;
import com.jalnelix.android.wdb.talk.recent.RecentListManager;
import com.jalnelix.android.wdb.talk.thor.TalkService;
import com.jalnelix.android.wdb.talk.thor.bean.BaseStatusRes;
import com.jalnelix.android.wdb.talk.thor.bean.GetUserInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.HistoryMessageList;
import com.jalnelix.android.wdb.talk.thor.bean.LiveMessageList;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;
import com.jalnelix.android.wdb.talk.thor.bean.RecallMessageRes;
import com.jalnelix.android.wdb.talk.thor.bean.RelationInfoRes;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupBean;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupRes;
import com.jalnelix.android.wdb.talk.util.AtMentionUtils;
import com.jalnelix.android.wdb.talk.util.TalkTracker;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.android.wdb.talk.util.UserInfoHelper;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state between the page and the conversation layer; every LiveData field is created lazily
 * by its getter, so code that writes a field directly has to call that getter first or the field
 * may still be null.
 */
public class ConversationViewModel extends ViewModel implements Conversation.IConnectListener, Conversation.IConversationListener, IMessageChangeListener, Serializable
{
    /**
     * Empty until getInitData or changeGroup sets it; used as the key for ConversationManager
     * lookups and for every request parameter map.
     */
    public String groupId = "";
    /**
     * Can be replaced by the spaceId returned from openConversation, and getSpaceGroupList and
     * getRelationInfo do nothing useful while it is empty.
     */
    public String spaceId = "";

    /**
     * Only the value 1 changes behaviour: getGroupExtraInfo then sends needDetail as true.
     */
    public int createActivity = 0;
    public Conversation conversation;
    public boolean inGroup = false;
    public boolean inMasterGroup = false;
    /**
     * Set by onDisconnect and cleared by onConnected, so the history reload happens on a reconnect
     * and not on the first connect.
     */
    public boolean reConnect = false;
    /**
     * White with alpha 0, that is a fully transparent white; reset to the same value each time the
     * conversation opens.
     */
    public int tgColor = TalkUtils.getColorWithAlpha(Color.WHITE, 0);
    public OpenConversation openConversation;
    /**
     * Built once by setGroupState and then overwritten field by field on each later open or join;
     * checkPermission refuses everything while it is still null.
     */
    private GroupState groupState;
    /**
     * People picked through groupAt since the last clear; sendTextMessage turns them into the
     * groupAt extra of the outgoing text.
     */
    private List<GroupAtBean> groupAtList = new ArrayList<>();
    private MutableLiveData<LiveMessageList> messageLiveLD;
    private MutableLiveData<HistoryMessageList> messageHistoryLD;

    private MutableLiveData<Integer> conversationStateLD;
    private MutableLiveData<Message> messageUpdateLD;
    private MutableLiveData<Message> messageQuoteLD;
    private MutableLiveData<GroupState> inGroupLD;
    private MutableLiveData<GroupAtBean> groupAtLD;
    private MutableLiveData<Bitmap> themeBitmapLD;
    private MutableLiveData<List<SpaceGroupBean>> talkGroupLD;
    private MutableLiveData<OpenConversation> openConversationLD;
    private MutableLiveData<GroupExtraInfoBean> groupExtraInfoLD;

    private MutableLiveData<UIAction> uiLD;
    private MutableLiveData<Boolean> messageRefreshLD;
    private MutableLiveData<Boolean> dispersedLD;
    private MutableLiveData<RelationInfoRes> relationInfoLD;

    private MutableLiveData<PanelConfigBean> panelConfigLD;

    /**
     * Raw route parameters kept as given, which may be null.
     */
    public Map<String, String> mParams;
    //@功能
    GroupConfigBean groupConfigBean;
    /**
     * Queue of @-mention jump targets from the open response; index 0 is the current target, read
     * by getNextGroupConfig and dropped by removeCurrentGroupConfig.
     */
    List<GroupConfigBean> configList = new ArrayList<>();
    /**
     * Page size sent both when opening the conversation and when paging the space group list.
     */
    private final int groupPageSize = 20;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the age after which the open request asks the server to
     * refresh UDC info.
     */
    private final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public ConversationViewModel() {
    }

    /**
     * Same lazy pattern as the other getters, but this one returns the mutable type, so getConfig
     * writes through the getter instead of the field.
     */
    public MutableLiveData<PanelConfigBean> getPanelConfigLD() {
        if (panelConfigLD == null) {
            panelConfigLD = new MutableLiveData<>();
        }
        return panelConfigLD;
    }

    public LiveData<RelationInfoRes> getRelationInfoLD(){
        if(relationInfoLD == null){
            relationInfoLD = new MutableLiveData<>();
        }
        return relationInfoLD;
    }

    public LiveData<Boolean> getMessageRefreshLD() {
        if (messageRefreshLD == null) {
            messageRefreshLD = new MutableLiveData<>();
        }
        return messageRefreshLD;
    }

    public LiveData<Boolean> getDispersedLD(){
        if(dispersedLD == null){
            dispersedLD = new MutableLiveData<>();
        }
        return dispersedLD;
    }

    public LiveData<UIAction> getUiLD() {
        if (uiLD == null) {
            uiLD = new MutableLiveData<>();
        }
        return uiLD;
    }

    public LiveData<GroupAtBean> getGroupAtLD() {
        if (groupAtLD == null) {
            groupAtLD = new MutableLiveData<>();
        }
        return groupAtLD;
    }

    public LiveData<Integer> getConversationStateLD() {
        if (conversationStateLD == null) {
            conversationStateLD = new MutableLiveData<>();
        }
        return conversationStateLD;
    }

    public LiveData<OpenConversation> getOpenConversationLD() {
        if (openConversationLD == null) {
            openConversationLD = new MutableLiveData<>();
        }
        return openConversationLD;
    }

    public LiveData<GroupState> getInGroupLD() {
        if (inGroupLD == null) {
            inGroupLD = new MutableLiveData<>();
        }
        return inGroupLD;
    }

    public LiveData<Bitmap> getThemeBitmapLD() {
        if (themeBitmapLD == null) {
            themeBitmapLD = new MutableLiveData<>();
        }
        return themeBitmapLD;
    }

    public LiveData<Message> getMessageQuoteLD() {
        if (messageQuoteLD == null) {
            messageQuoteLD = new MutableLiveData<>();
        }
        return messageQuoteLD;
    }

    public LiveData<Message> getMessageUpdateLD() {
        if (messageUpdateLD == null) {
            messageUpdateLD = new MutableLiveData<>();
        }
        return messageUpdateLD;
    }

    public LiveData<LiveMessageList> getMessageLiveLD() {
        if (messageLiveLD == null) {
            messageLiveLD = new MutableLiveData<>();
        }
        return messageLiveLD;
    }

    public LiveData<HistoryMessageList> getMessageHistoryLD() {
        if (messageHistoryLD == null) {
            messageHistoryLD = new MutableLiveData<>();
        }
        return messageHistoryLD;
    }

    public LiveData<List<SpaceGroupBean>> getTalkGroupLD() {
        if (talkGroupLD == null) {
            talkGroupLD = new MutableLiveData<>();
        }
        return talkGroupLD;
    }

    public LiveData<GroupExtraInfoBean> getGroupExtraInfoLD() {
        if (groupExtraInfoLD == null) {
            groupExtraInfoLD = new MutableLiveData<>();
        }
        return groupExtraInfoLD;
    }

    /**
     * Intent extras are read after the map, so an extra overrides the same key from params; data
     * must be non-null because hasExtra is called on it unguarded.
     */
    public void getInitData(Intent data, Map<String, String> params, String source) {
        mParams = params;
        if (mParams != null) {
            if (mParams.containsKey("groupId")) {
                groupId = mParams.get("groupId");
            }
            if (mParams.containsKey("spaceId")) {
                spaceId = mParams.get("spaceId");
            }
            if (mParams.containsKey("createActivity")) {
                // A non-numeric createActivity value leaves the previous value in place instead of
                // failing the call.
                try {
                    createActivity = Integer.parseInt(mParams.get("createActivity"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (data.hasExtra("groupId")) {
            groupId = data.getStringExtra("groupId");
        }
        if (data.hasExtra("spaceId")) {
            spaceId = data.getStringExtra("spaceId");
        }
        if (data.hasExtra("createActivity")) {
            // Falls back to 0 when the extra is present with a non-int type.
            createActivity = data.getIntExtra("createActivity", 0);
        }
    }

    /**
     * Chooses between the two ConversationManager entry points and then registers this object for
     * message, connection and conversation callbacks before any request goes out.
     */
    public void enterConversationPage(boolean isWhiteSpace) {
        if (isWhiteSpace) {
            conversation = ConversationManager.INSTANCE.pageEnterConversationPage(groupId);
        } else {
            conversation = ConversationManager.INSTANCE.enterConversationPage(groupId);
        }
        conversation.addMessageChangeListener(this);
        conversation.setMConnectListener(this);
        conversation.setConversationListener(this);
        // Seeds self info from the local account so sent messages carry a name and avatar at once;
        // setupConversation later replaces the identity, name and avatar with the server values.
        GroupMemberInfo selfInfo = new GroupMemberInfo(UserInfoHelper.accountProvider.getUserId());
        selfInfo.setName(UserInfoHelper.accountProvider.getNickName());
        selfInfo.setHeadUrl(UserInfoHelper.accountProvider.getHeadImgUrl());
        conversation.setMSelfInfo(selfInfo);
        // Starts the remote open; the history load and all group state follow from its callback.
        getConversationInfo();
    }

    /**
     * Reports the read position through leaveConversation first, while conversation and groupId
     * still refer to the group being left.
     */
    public void leaveConversationPage(boolean isWhiteSpace) {
        leaveConversation();
        if (conversation != null) {
            conversation.removeMessageChangeListener(this);
        }
        if(isWhiteSpace){
            ConversationManager.INSTANCE.pageLeaveConversationPage(groupId);
        }else{
            ConversationManager.INSTANCE.leaveConversationPage(groupId);
        }
    }

    /**
     * overrideGroupId must be non-null since equals is called on it; the same id returns at once
     * without leaving or rejoining.
     */
    public void changeGroup(String overrideGroupId) {
        if(overrideGroupId.equals(groupId)){
            return;
        }
        //切换演播间清除@
        clearGroupAt();
        //切换演播间清除@功能
        clearGroupConfig();
        // Leaving runs before groupId is reassigned, so the leave request and the manager call use
        // the old group id and the enter uses the new one.
        leaveConversationPage(false);
        groupId = overrideGroupId;
        enterConversationPage(false);
    }

    /**
     * Loads one more page through the manager; results come back through onMessageChange with
     * isNew false.
     */
    public void loadHistoryMessage(boolean isScrollBottom) {
        ConversationManager.INSTANCE.loadMoreMsg(groupId, isScrollBottom);
    }

    public GroupConfigBean getGroupConfig() {
        return groupConfigBean;

    }

    //获取更新后的位置信息
    public int findGroupConfigPosition(HistoryMessageList historyMessageList) {
        // allLimit counts the messages loaded while hunting for the target, so each page of
        // changes adds its size; referenceId must parse as a long or parseLong throws
        // NumberFormatException.
        if (historyMessageList == null) {
            return -1;
        }
        if (groupConfigBean != null) {
            groupConfigBean.allLimit += historyMessageList.changeMessages.size();
            // Stays -1 while the target message is not yet among the loaded messages, which is
            // what loadHistoryMessageByAT checks before loading another page.
            int position = getPosition(historyMessageList.allMessages, Long.parseLong(groupConfigBean.referenceId));
            LogUtil.getLogger().d("@---onMessageChange" +position +":"+ groupConfigBean.toString());
            groupConfigBean.position = position;
        } else {
            return -1;
        }
        return groupConfigBean.position;
    }

    /**
     * Empties the whole @ target queue, unlike removeCurrentGroupConfig which drops only the head.
     */
    public void clearGroupConfig() {
        if (configList != null && configList.size() > 0) {
            configList.clear();
        }
        groupConfigBean = null;
    }

    public void removeCurrentGroupConfig() {
        if (configList != null && configList.size() > 0) {
            configList.remove(0);
        }
        groupConfigBean = null;
    }

    /**
     * Peeks without removing, and recomputes the head's position against the messages loaded right
     * now, so the caller sees -1 when the target is older than the loaded history.
     */
    public GroupConfigBean getNextGroupConfig() {
        if (configList != null && configList.size() > 0) {
            GroupConfigBean config = configList.get(0);
            config.position = getPosition(Long.parseLong(config.referenceId));
            return config;
        }
        return null;
    }

    public void setCurrentGroupConfig(GroupConfigBean bean) {
        groupConfigBean = bean;
    }

    //加载更多
    public boolean loadHistoryMessageByAT(int position, boolean isScrollBottom) {
        // groupConfigBean must be set before calling this. Example with historyAllLimit 200:
        // position -1 and allLimit 180 loads one page of historyPageLimit and returns true;
        // allLimit 220 records an over-limit event and returns false; a position of 0 or more
        // returns false without loading.
        if (position < 0 && groupConfigBean.allLimit <= TalkConfigLoader.historyAllLimit) {
            ConversationManager.INSTANCE.loadMoreMsg(groupId, isScrollBottom, TalkConfigLoader.historyPageLimit);
            return true;
        } else {
            if (groupConfigBean.allLimit > TalkConfigLoader.historyAllLimit) {
                TalkTracker.INSTANCE.trackAtOverLimit(groupConfigBean, groupId);
            }
            return false;
        }
    }

    /**
     * Sends one message per path, in list order; image messages do not carry the @-mention extra.
     */
    public void sendImageMessage(List<String> paths) {
        for (String path : paths) {
            //发送消息
            String senderId = String.valueOf(UserInfoHelper.accountProvider.getUserId());
            ImageMessageContent content = new ImageMessageContent("", path);
            Message sendMessage = new Message(senderId, conversation.getMGroupId(), content);
            conversation.sendMessage(sendMessage);
        }
    }

    public void sendTextMessage(String content) {
        sendTextMessage(content, null);
    }

    /**
     * The @ list is read but not cleared here, so the same mentions go out again on the next text
     * until clearGroupAt, changeGroup or a fresh open empties groupAtList.
     */
    public void sendTextMessage(String content, Message quote) {
        String senderId = String.valueOf(UserInfoHelper.accountProvider.getUserId());
        TextMessageContent textContent = new TextMessageContent(content);
        Message sendMessage = new Message(senderId, conversation.getMGroupId(), textContent);
        if (quote != null) {
            sendMessage.setQuoteMessage(quote);
        }
        // The extra is only set when the builder returns a non-null map.
        Map<String, Object> atParams = AtMentionUtils.buildGroupAtParams(groupAtList);
        if (atParams != null) {
            sendMessage.getMessageContent().setExtra("groupAt", atParams);
        }
        conversation.sendMessage(sendMessage);
    }

    /**
     * A null item sends nothing. The text body wraps the key in brackets, so key "smile" becomes
     * "[smile]".
     */
    public void sendBigMessage(FaceItem item) {
        if (item == null) {
            return;
        }
        String senderId = String.valueOf(UserInfoHelper.accountProvider.getUserId());
        String faceStr = "[" + item.key + "]";
        AbsMessageContent content = new BigEmojiMessageContent(faceStr);
        Map<String, Object> extraMap = new HashMap<>();
        String url = item.loadAnimUrl;
        String fileName = item.fileAnimName;
        // Uses the animated resource when it has a URL and otherwise falls back to the static URL
        // and file name, keeping URL and file name from the same pair.
        if (TextUtils.isEmpty(item.loadAnimUrl)) {
            url = item.loadUrl;
            fileName = item.fileName;
        }
        extraMap.put("faceItemUrl", url);
        extraMap.put("faceGroupName", item.groupName);
        extraMap.put("faceKey", fileName);
        content.setMsgDetail(extraMap);
        Message sendMessage = new Message(senderId, conversation.getMGroupId(), content);
        conversation.sendMessage(sendMessage);
    }

    public void sendMessage(Message message) {
        conversation.sendMessage(message);
    }

    /**
     * A reload after reconnect fetches what was missed while offline; the flag is then cleared,
     * whether or not a reload ran.
     */
    @Override
    public void onConnected() {
        if (reConnect) {
            loadHistoryMessage(true);
        }
        reConnect = false;
        UserInfoHelper.accountProvider.getLogger().d("ConversationViewModel onConnected-" +
            "-" + groupId);
    }

    @Override
    public void onDisconnect() {
        reConnect = true;
        UserInfoHelper.accountProvider.getLogger().d("ConversationViewModel onDisconnect-" +
            "-" + groupId);
    }

    /**
     * The arguments are not used; the whole current message list is republished with
     * changeMessages null, which observers can use to tell a full refresh from an incremental
     * change.
     */
    @Override
    public void onMessageUpdate(int firstPosition, int count) {
        // Ensures messageLiveLD exists before the direct field write below.
        getMessageLiveLD();
        LiveMessageList messageList = new LiveMessageList();
        messageList.allMessages = conversation.getAllMessage();
        messageList.changeMessages = null;
        messageLiveLD.setValue(messageList);
    }

    /**
     * isNew true means live messages: they go to the live stream and the newest one is marked
     * read. Otherwise the page is history and goes to the history stream, after the active @
     * target's loaded count and position are updated from it.
     */
    @Override
    public void onMessageChange(List<Message> allMessages, List<Message> changeMessages, boolean isNew, boolean isFirst) {
        if (isNew) {
            LogUtil.getLogger().d("<> onMessageChange isNew ");
            getMessageLiveLD();
            LiveMessageList messageList = new LiveMessageList();
            messageList.allMessages = allMessages;
            messageList.changeMessages = changeMessages;
            messageLiveLD.setValue(messageList);
            setLastReadMsg();
        } else {
            LogUtil.getLogger().d("<> onMessageChange getMessageHistoryLD ");
            HistoryMessageList messageList = new HistoryMessageList();
            messageList.allMessages = allMessages;
            messageList.changeMessages = changeMessages;
            messageList.isFirstPage = isFirst;
            getMessageHistoryLD();
            //加入加载更多功能
            if (groupConfigBean != null) {
                // Same bookkeeping as findGroupConfigPosition; changeMessages must be non-null
                // here.
                groupConfigBean.allLimit += messageList.changeMessages.size();
                int position = getPosition(messageList.allMessages, Long.parseLong(groupConfigBean.referenceId));
                groupConfigBean.position = position;
                LogUtil.getLogger().d("@---onMessageChange " + groupConfigBean.toString());
            }

            messageHistoryLD.setValue(messageList);
        }
    }

    /**
     * Returns -1 when no @ target is active or the target message is not loaded.
     */
    public int getPosition() {
        if (groupConfigBean != null) {
            return getPosition(Long.parseLong(groupConfigBean.referenceId));
        }
        return -1;
    }

    public int getPosition(long referenceId) {
        return getPosition(conversation.getAllMessage(), referenceId);
    }

    /**
     * Linear scan by server message id; returns the first match, or -1 for a null list, an empty
     * list or no match.
     */
    public int getPosition(List<Message> messages, long referenceId) {
        for (int i = 0; messages != null && i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.getServerMsgId() == referenceId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resets @-mention state before every open, including the re-open from onBannedStateChanged,
     * so mentions and jump targets never carry over.
     */
    private void getConversationInfo() {
        configList.clear();
        groupAtList.clear();
        groupConfigBean = null;
        boolean needUpdateUdcInfo = false;
        // updateUDCInfo is 1 when no time is stored, the stored value fails to parse, or it is a
        // day or more old. Example: a time stored 30 hours ago gives 1, one stored 3 hours ago
        // gives 0.
        String lastOpenTime = TalkDao.INSTANCE.loadConfig("lastOpenConversationTime");
        if (TextUtils.isEmpty(lastOpenTime)) {
            needUpdateUdcInfo = true;
        } else {
            try {
                long time = Long.parseLong(lastOpenTime);
                if (System.currentTimeMillis() - time < ONE_DAY_MILLIS) {
                    needUpdateUdcInfo = false;
                } else {
                    needUpdateUdcInfo = true;
                }
            } catch (Exception e) {
                needUpdateUdcInfo = true;
            }
        }
        Map<String, Object> params = new HashMap<>(5);
        params.put("spaceId", spaceId);
        params.put("groupId", groupId);
        params.put("pageSize", groupPageSize);
        params.put("pageNo", 1);
        int updateUdcInfo = needUpdateUdcInfo ? 1 : 0;
        params.put("updateUDCInfo", updateUdcInfo);
        getConversationStateLD();
        // loading
        conversationStateLD.setValue(2);
        TalkService service = ThorManager.getInstance().getService(TalkService.class);
        service.openConversation(params, new ThorCallback<OpenConversation>() {
            @Override
            public void onSuccess(ThorStatus status, OpenConversation openConversation) {
                handleSuccess(status, openConversation);
            }

            public void handleSuccess(ThorStatus status, OpenConversation openConversation) {
                // The timestamp is saved only after a successful open that asked for the update,
                // so a failed open leaves the next open asking again.
                if (updateUdcInfo == 1) {
                    TalkDao.INSTANCE.saveConfig("lastOpenConversationTime", ""+System.currentTimeMillis());
                }
                if (openConversation != null) {
                    // A dissolved group still shows its content: the toast and dispersed signal
                    // are sent and processing continues.
                    if (openConversation.localGroupInfoVo.dispersed == 1) {
                        getUiLD();
                        UIAction action = UIAction.TOAST;
                        action.setMessage("群已解散");
                        ConversationViewModel.this.uiLD.setValue(action);
                        getDispersedLD();
                        dispersedLD.setValue(true);
                    }
                    ConversationViewModel.this.openConversation = openConversation;
                    tgColor = TalkUtils.getColorWithAlpha(Color.WHITE, 0);
                    // Resets space group paging so loadMoreSpaceGroup continues from the groups
                    // shown by this response.
                    mSpaceGroupPage = 1;
                    if (openConversation.groupInfoVo != null && openConversation.groupInfoVo.size() > 0) {
                        getTalkGroupLD();
                        talkGroupLD.setValue(openConversation.groupInfoVo);
                    }
                    if (openConversation.spaceInfoVo != null && !TextUtils.isEmpty(openConversation.spaceInfoVo.spaceId)) {
                        // The server space id replaces the one from the route, and later space and
                        // group requests use it.
                        spaceId = openConversation.spaceInfoVo.spaceId;
                    }
                    if (openConversation.localGroupInfoVo != null) {
                        inGroup = openConversation.localGroupInfoVo.inGroup == 1;
                        inMasterGroup = openConversation.userInfoVo.inMasterGroup == 1;
                    }
                    // History is requested only after inGroup and spaceId are updated from the
                    // response.
                    loadHistoryMessage(true);
                    //加入@功能
                    if (inGroup && openConversation.configList != null && openConversation.configList.size() > 0) {
                        configList.addAll(openConversation.configList);
                    }
                    getOpenConversationLD();
                    openConversationLD.setValue(openConversation);
                    // Panel config and extra info are fetched after the open, so they use the
                    // spaceId updated above.
                    getConfig();
                    getGroupExtraInfo();
                    // Applies ban flags, self info and group info to the conversation and
                    // publishes the permission state before the success state below.
                    setGroupState(openConversation);
                    getConversationStateLD();
                    // load success
                    conversationStateLD.setValue(1);
                } else {
                    getConversationStateLD();
                    // load failed
                    conversationStateLD.setValue(3);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // Null on the group list tells observers the open failed, as opposed to an empty
                // list.
                getTalkGroupLD();
                talkGroupLD.setValue(null);
                getConversationStateLD();
                // load failed
                conversationStateLD.setValue(3);
            }
        });
    }

    /**
     * Each flag sets its own bit: user forbidden 2, user risk 8, group forbidden 1, group risk 4.
     * Starting from 0 each bit is flipped at most once, so XOR gives the same result as OR; a
     * forbidden user in a risk-punished group gets 2 ^ 4 = 6.
     */
    private void setupConversation(OpenConversation openConversation) {
        // banned type is a set of bit flags
        int bannedType = 0;
        if (openConversation.userInfoVo.forbidden == 1) {
            bannedType = bannedType ^ 2;
        }
        if (openConversation.userInfoVo.riskPunish == 1) {
            bannedType = bannedType ^ 8;
        }
        if (openConversation.localGroupInfoVo.forbidden == 1) {
            bannedType = bannedType ^ 1;
        }
        if (openConversation.localGroupInfoVo.riskPunish == 1) {
            bannedType = bannedType ^ 4;
        }
        conversation.setBannedType(bannedType);
        // Rounds up in steps of 24: forbiddenTime 50 gives ceil(50 / 24) = 3, and any value up to
        // 24, including 0, gives 1.
        if (openConversation.userInfoVo.forbiddenTime > 24) {
            conversation.setUnBannedTime((int) Math.ceil(openConversation.userInfoVo.forbiddenTime * 1.0 / 24));
        } else {
            conversation.setUnBannedTime(1);
        }

        // Keeps the instance seeded by enterConversationPage when one exists and overwrites its
        // role, name and avatar with the server values.
        GroupMemberInfo selfInfo = conversation.getMSelfInfo();
        if (selfInfo == null) {
            selfInfo = new GroupMemberInfo(openConversation.userInfoVo.userId);
        }
        selfInfo.setIdentify(openConversation.userInfoVo.userRole);
        selfInfo.setName(openConversation.userInfoVo.nickName);
        selfInfo.setHeadUrl(openConversation.userInfoVo.userImg);
        conversation.setMSelfInfo(selfInfo);
    }

    /**
     * Runs setupConversation first so the conversation's ban state matches the flags published
     * here; inGroup comes from the field, which the open response or joinGroup has already
     * updated.
     */
    private void setGroupState(OpenConversation openConversation) {
        setupConversation(openConversation);
        if (groupState == null) {
            groupState = new GroupState();
        }
        groupState.isUserRiskBanned = openConversation.userInfoVo.riskPunish == 1;
        groupState.isGroupRiskBanned = openConversation.localGroupInfoVo.riskPunish == 1;
        groupState.isUserBanned = openConversation.userInfoVo.forbidden == 1;
        groupState.isGroupBanned = openConversation.localGroupInfoVo.forbidden == 1;
        groupState.forbiddenTime = openConversation.userInfoVo.forbiddenTime;
        groupState.identify = openConversation.userInfoVo.userRole;
        groupState.inTalkGroup = openConversation.userInfoVo.inMasterGroup == 1;
        groupState.inGroup = inGroup;
        groupState.forbiddenJoin = openConversation.localGroupInfoVo.forbiddenJoin == 1;

        // Group info is rebuilt from the response on each call rather than patched.
        GroupInfo groupInfo = new GroupInfo(openConversation.localGroupInfoVo.groupId);
        if (openConversation.spaceInfoVo != null) {
            groupInfo.setSpaceId(openConversation.spaceInfoVo.spaceId);
        }
        groupInfo.setDiscuss(openConversation.localGroupInfoVo.discuss);
        groupInfo.setMemberCount(openConversation.localGroupInfoVo.memberCount);
        groupInfo.setUserRole(openConversation.userInfoVo.userRole);
        groupInfo.setName(openConversation.localGroupInfoVo.groupName);
        groupInfo.setHeadUrl(openConversation.localGroupInfoVo.groupImg);
        conversation.setMGroupInfo(groupInfo);

        getInGroupLD();
        inGroupLD.setValue(groupState);
    }

    /**
     * Hands the newest message to the recent list as pending read; nothing happens when the
     * conversation has no messages.
     */
    public void setLastReadMsg() {
        if (conversation.lastMessage() != null) {
            RecentListManager.Companion.getInstance().setPendingReadMessage(conversation.lastMessage());
        }
    }

    /**
     * Tells the server which message was read last; the id is sent only when a last message
     * exists, and the result is not used.
     */
    private void leaveConversation() {
        Map<String, Object> params = new HashMap<>(2);
        params.put("spaceId", spaceId);
        params.put("groupId", groupId);
        if (conversation != null && conversation.lastMessage() != null) {
            params.put("readMsgId", conversation.lastMessage().getServerMsgId());
        }
        TalkService service = ThorManager.getInstance().getService(TalkService.class);
        service.leaveConversation(params, new ThorCallback<BaseStatusRes>() {
            @Override
            public void onSuccess(ThorStatus status, BaseStatusRes baseStatusRes) {
                handleSuccess(status, baseStatusRes);
            }

            public void handleSuccess(ThorStatus status, BaseStatusRes baseStatusRes) {
            }

            @Override
            public void onFailure(ThorException e) {
                // ignore failed
            }
        });
    }

    /**
     * joinMaster is sent as the strings "1" or "0".
     */
    public void joinGroup(boolean hasJoinMaster) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("spaceId", spaceId);
        params.put("groupId", groupId);
        params.put("joinMaster", hasJoinMaster ? "1" : "0");
        TalkService service = ThorManager.getInstance().getService(TalkService.class);
        service.joinGroup(params, new ThorCallback<BaseStatusRes>() {
            @Override
            public void onSuccess(ThorStatus status, BaseStatusRes baseStatusRes) {
                handleSuccess(status, baseStatusRes);
            }

            public void handleSuccess(ThorStatus status, BaseStatusRes baseStatusRes) {
                // Only a response with status true and a loaded open response updates local state;
                // the user becomes a normal member and the permission state is rebuilt so
                // checkPermission stops asking to join.
                if (baseStatusRes != null && baseStatusRes.status && openConversation != null
                        && openConversation.localGroupInfoVo != null) {
                    openConversation.localGroupInfoVo.inGroup = 1;
                    openConversation.userInfoVo.userRole = UserIdentify.NORMAL.code();
                    getOpenConversationLD();
                    openConversationLD.setValue(openConversation);
                    ConversationViewModel.this.inGroup = true;
                    if (hasJoinMaster) {
                        ConversationViewModel.this.inMasterGroup = true;
                    }
                    setGroupState(openConversation);
                }
            }

            // The exception message is shown as a toast.
            @Override
            public void onFailure(ThorException e) {
                getUiLD();
                UIAction action = UIAction.TOAST;
                action.setMessage(e.getMessage());
                uiLD.setValue(action);
            }
        });
    }

    /**
     * Page number of the space group list; reset by refreshSpaceGroup and by each successful open,
     * raised by loadMoreSpaceGroup.
     */
    int mSpaceGroupPage = 1;

    public void refreshSpaceGroup() {
        mSpaceGroupPage = 1;
        getSpaceGroupList(mSpaceGroupPage);
    }

    /**
     * The page is raised before the request and is not lowered when it fails, so a retry asks for
     * the next page.
     */
    public void loadMoreSpaceGroup() {
        mSpaceGroupPage++;
        getSpaceGroupList(mSpaceGroupPage);
    }

    /**
     * Each page replaces the list value rather than adding to it. Null means no space id or a
     * failed request; an empty list means the request succeeded with no groups.
     */
    private void getSpaceGroupList(int page) {
        if (TextUtils.isEmpty(spaceId)) {
            getTalkGroupLD();
            talkGroupLD.setValue(null);
            return;
        }
        Map<String, Object> params = new HashMap<>(3);
        params.put("spaceId", spaceId);
        params.put("pageSize", groupPageSize);
        params.put("pageNo", page);
        TalkService service = ThorManager.getInstance().getService(TalkService.class);
        service.getSpaceGroupList(params, new ThorCallback<SpaceGroupRes>() {
            @Override
            public void onSuccess(ThorStatus status, SpaceGroupRes spaceGroupRes) {
                handleSuccess(status, spaceGroupRes);
            }

            public void handleSuccess(ThorStatus status, SpaceGroupRes spaceGroupRes) {
                getTalkGroupLD();
                if (spaceGroupRes != null && spaceGroupRes.groupList != null && spaceGroupRes.groupList.size() > 0) {
                    talkGroupLD.setValue(spaceGroupRes.groupList);
                } else {
                    talkGroupLD.setValue(new ArrayList<>());
                }
            }

            @Override
            public void onFailure(ThorException e) {
                getTalkGroupLD();
                talkGroupLD.setValue(null);
            }
        });
    }

    /**
     * 生成新的位图
     */
    private Bitmap getBlurBitmap(Bitmap bgBitmap) {
        // A null bitmap passes through as null.
        Bitmap newBgBitmap = bgBitmap;
        if (bgBitmap != null) {
            newBgBitmap = ImageBlurUtils.fastBlur(bgBitmap, 0, true);
        }
        return newBgBitmap;
    }

    /**
     * postValue lets the bitmap be published from a background thread, for example after the blur
     * ran off the main thread.
     */
    public void setBlurBackground(Bitmap bgBitmap) {
        getThemeBitmapLD();
        themeBitmapLD.postValue(getBlurBitmap(bgBitmap));
    }

    /**
     * Reads the conversation from the manager by groupId for the caller's name and identity; those
     * two keys are left out when it or its self info is missing. banUser is 2 when the sender is
     * also to be banned, otherwise 0, and the result goes straight to the caller's callback.
     */
    public void requestRecallMessage(Message message, boolean bannedUser, ThorCallback<RecallMessageRes> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserInfoHelper.accountProvider.getUserId());
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation != null && conversation.getMSelfInfo() != null) {
            params.put("userName", conversation.getMSelfInfo().getName());
            params.put("identity", conversation.getMSelfInfo().getIdentify());
        }
        params.put("groupId", groupId);
        params.put("msgInfo", message);
        params.put("banUser", bannedUser ? 2 : 0);
        TalkService service = ThorManager.getInstance().getService(TalkService.class);

        service.messageRecall(params, callback);
    }

    /**
     * Does nothing without a space id; a null result and a failure both leave the current value
     * unchanged.
     */
    public void getRelationInfo(){
        if(TextUtils.isEmpty(spaceId)){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("spaceId", spaceId);

        getRelationInfoLD();
        TalkService service = ThorManager.getInstance().getService(TalkService.class);
        service.getRelationInfo(params, new ThorCallback<RelationInfoRes>() {
            @Override
            public void onSuccess(ThorStatus status, RelationInfoRes relationInfoRes) {
                handleSuccess(status, relationInfoRes);
            }

            public void handleSuccess(ThorStatus status, RelationInfoRes relationInfoRes) {
                if(relationInfoRes != null){
                    relationInfoLD.setValue(relationInfoRes);
                }
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    /**
     * A failure publishes a default PanelConfigBean, so observers get a value either way.
     */
    public void getConfig() {
        Map<String, Object> params = new HashMap<>();
        params.put("spaceId", spaceId);
        params.put("groupId", groupId);
        TalkService service = ThorManager.getInstance().getService(TalkService.class);
        service.getConfig(params, new ThorCallback<PanelConfigBean>() {
            @Override
            public void onSuccess(ThorStatus status, PanelConfigBean config) {
                handleSuccess(status, config);
            }

            public void handleSuccess(ThorStatus status, PanelConfigBean config) {
                getPanelConfigLD().setValue(config);
            }

            @Override
            public void onFailure(ThorException e) {
                getPanelConfigLD().setValue(new PanelConfigBean());
            }
        });
    }

    /**
     * needDetail is true only when createActivity is 1; a failure publishes nothing.
     */
    public void getGroupExtraInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("spaceId", spaceId);
        params.put("groupId", groupId);
        params.put("needDetail", createActivity == 1);
        TalkService service = ThorManager.getInstance().getService(TalkService.class);
        service.getGroupExtendInfo(params, new ThorCallback<GroupExtraInfoBean>() {
            @Override
            public void onSuccess(ThorStatus status, GroupExtraInfoBean groupExtraInfo) {
                handleSuccess(status, groupExtraInfo);
            }

            public void handleSuccess(ThorStatus status, GroupExtraInfoBean groupExtraInfo) {
                getGroupExtraInfoLD();
                groupExtraInfoLD.setValue(groupExtraInfo);
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });

    }

    /**
     * Uses the group id passed in, not the groupId field, and hands the result to the caller's
     * callback.
     */
    public void requestUserInfo(String groupId, String userId, ThorCallback<GetUserInfoBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("targetUserId", userId);

        TalkService service = ThorManager.getInstance().getService(TalkService.class);
        service.getUserInfo(params, callback);
    }

    /**
     * messageUpdateLD is created only by getMessageUpdateLD, so the screen must have called that
     * getter before this runs.
     */
    public void recallMessage(Message message) {
        messageUpdateLD.setValue(message);
    }

    /**
     * Same rule as recallMessage: getMessageQuoteLD must have been called first.
     */
    public void quoteMessage(Message message) {
        messageQuoteLD.setValue(message);
    }

    /**
     * Each call appends, so mentioning the same sender twice adds two entries; the sender info
     * must be non-null.
     */
    public void groupAt(Message message) {
        GroupAtBean bean = new GroupAtBean();
        bean.id = message.getSenderId();
        bean.name = message.getSenderInfo().getName();
        groupAtList.add(bean);
        getGroupAtLD();
        groupAtLD.setValue(bean);
    }

    public void clearGroupAt() {
        groupAtList.clear();
    }

    /**
     * Checks run in order and the first failing one decides the UI action. A non-member gets a
     * toast when joining is forbidden and the join dialog otherwise; a group risk ban blocks every
     * type. Null groupState returns false without any UI action.
     */
    public boolean checkPermission(int type) {
        getUiLD();
        if (groupState == null) {
            return false;
        }
        if (!groupState.inGroup) {
            if (groupState.forbiddenJoin) {
                UIAction action = UIAction.TOAST;
                action.setMessage(groupState.checkPermissionDes(type, 1));
                uiLD.setValue(action);
            } else {
                uiLD.setValue(UIAction.SHOW_ENTER_GROUP_DIALOG);
            }
            return false;
        }

        if (groupState.isGroupRiskBanned) {
            UIAction action = UIAction.NORMAL_DIALOG;
            action.setMessage(groupState.checkPermissionDes(type, 2));
            action.setUrl(groupState.riskUrl);
            uiLD.setValue(action);
            return false;
        }
        // A group ban and the two user bans below only block CLICK_ENTER_MESSAGE; admins and the
        // group owner pass a group ban, while only the owner passes a user ban.
        if (groupState.isGroupBanned && type == GroupState.CLICK_ENTER_MESSAGE) {
            if (groupState.identify == UserIdentify.ADMIN.code() || groupState.identify == UserIdentify.GROUP_OWNER.code()) {
                return true;
            }
            UIAction action = UIAction.TOAST;
            action.setMessage(groupState.checkPermissionDes(type, 1));
            action.setUrl(groupState.riskUrl);
            uiLD.setValue(action);
            return false;
        }
        if (groupState.isUserBanned && type == GroupState.CLICK_ENTER_MESSAGE) {
            if (groupState.identify == UserIdentify.GROUP_OWNER.code()) {
                return true;
            }
            UIAction action = UIAction.TOAST;
            action.setMessage(groupState.checkPermissionDes(type, 1));
            action.setUrl(groupState.riskUrl);
            uiLD.setValue(action);
            return false;
        }

        if (groupState.isUserRiskBanned && type == GroupState.CLICK_ENTER_MESSAGE) {
            UIAction action = UIAction.NORMAL_DIALOG;
            action.setMessage(groupState.checkPermissionDes(type, 2));
            action.setUrl(groupState.riskUrl);
            uiLD.setValue(action);
            return false;
        }
        return true;
    }

    /**
     * Any ban change re-runs the full open, which also resets @ state and reloads history.
     */
    @Override
    public void onBannedStateChanged(boolean isBanned, String operator, boolean isUser, int opTime) {
        getConversationInfo();
    }

    /**
     * Reasons 0, 1 and 2 each show their own toast and signal the page to close through
     * dispersedLD; any other reason does nothing.
     */
    @Override
    public void onLeaveGroup(int reason) {
        if (reason == 0) {
            //正常退群
            getUiLD();
            UIAction action = UIAction.TOAST;
            action.setMessage("你已退出群聊");
            uiLD.setValue(action);
            getDispersedLD();
            dispersedLD.setValue(true);
        } else if (reason == 1) {
            //踢出群聊
            getUiLD();
            UIAction action = UIAction.TOAST;
            action.setMessage("您已经被踢出群聊");
            uiLD.setValue(action);
            getDispersedLD();
            dispersedLD.setValue(true);
        } else if (reason == 2) {
            //群已解散
            getUiLD();
            UIAction action = UIAction.TOAST;
            action.setMessage("群已解散");
            uiLD.setValue(action);
            getDispersedLD();
            dispersedLD.setValue(true);
        }
    }

    /**
     * Only signals a redraw; the changed member is not passed on.
     */
    @Override
    public void onUserInfoChange(GroupMemberInfo member) {
        getMessageRefreshLD();
        messageRefreshLD.setValue(true);
    }

    /**
     * Updates the cached open response in place and republishes it; the change is dropped before
     * the first successful open.
     */
    @Override
    public void onGroupMemberCountChange(int count) {
        if (openConversation != null) {
            getOpenConversationLD();
            openConversation.localGroupInfoVo.memberCount = count;
            openConversationLD.setValue(openConversation);
        }
    }

    /**
     * Applies only when the cached response has space info; the name and icon are written into the
     * local group info and republished.
     */
    @Override
    public void onGroupInfoChange(String name, String intro, String icon) {
        if (openConversation != null && openConversation.spaceInfoVo != null) {
            openConversation.localGroupInfoVo.groupName = name;
            openConversation.localGroupInfoVo.groupImg = icon;
            getOpenConversationLD();
            openConversationLD.setValue(openConversation);
        }
    }
}
