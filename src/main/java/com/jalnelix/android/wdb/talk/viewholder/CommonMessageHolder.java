/*
 * Binds the parts every chat row shares and routes taps on them. bindData first handles a recalled
 * message. Otherwise it looks up the MsgEvent for the message type, resolves the sender, and fills
 * the name, avatar, time header, role badge and quoted-message preview. The subclasses call
 * super.bindData before binding their own body, so msgEvent is set before their listeners fire.
 * Tapping a quote runs reviewContent, which asks TalkService for the server's copy; only if that
 * copy is not recalled does showMsgDetail open a text dialog, an image page or a big-emoji dialog
 * by type.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.FileUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.jalnelix.android.wdb.talk.model.UserIdentify;
import com.jalnelix.android.wdb.talk.thor.TalkService;
import com.jalnelix.android.wdb.talk.thor.bean.MessageDetailBean;
import com.jalnelix.android.wdb.talk.ui.event.MsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.dialog.MessageBigEmojiReviewDialog;
import com.jalnelix.android.wdb.talk.ui.view.dialog.MessageTextReviewDialog;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.android.wdb.talk.util.TimeFormatter;
import com.jalnelix.android.wdb.talk.util.UserInfoHelper;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用消息布局处理：显示时间、用户头像和用户名，根据不同的消息类型，集成不同消息布局处理。
 */
public class CommonMessageHolder extends BaseMessageHolder<Message> {
    /**
     * Event handler for this row's message type, looked up in bindData; both the header listeners
     * and the subclasses call it.
     */
    MsgEvent msgEvent;
    /**
     * 消息发送的时间戳
     */
    TextView tv_timestamp;
    /**
     * 联系人头像
     */
    WdImageView wdb_talk_user_icon;
    /**
     * 联系人昵称
     */
    TextView wdb_talk_user_name;
    /**
     * 消息Item顶部Layout, 整个显示或者隐藏
     */
    RelativeLayout rl_chat_item_top_container;
    /**
     * layout消息主体内容 -
     * {@link com.jalnelix.android.wdb.talk.viewholder.CommonMessageHolder#bindData}
     **/
    View wdb_talk_chat_container;

    /**
     * 消息项的位置
     */
    protected int position;

    /**
     * Shown instead of wdb_talk_chat_container when the message is recalled.
     */
    View recall_container;

    TextView tv_recall_msg, tv_recall_action;

    TextView wdb_talk_user_role;

    /**
     * Quote preview: the sender prefix goes in refChatText, and image and big-emoji quotes also
     * get a thumbnail in refChatImg.
     */
    LinearLayout refChatContainer;

    TextView refChatText;

    WdImageView refChatImg;

    public CommonMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_user_role = (TextView) itemView.findViewById(R.id.wdb_talk_user_role);
        rl_chat_item_top_container = (RelativeLayout) itemView.findViewById(R.id.rl_chat_item_top_container);
        wdb_talk_user_icon = (WdImageView) itemView.findViewById(R.id.wdb_talk_user_icon);
        tv_timestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
        wdb_talk_user_name = (TextView) itemView.findViewById(R.id.wdb_talk_user_name);
        recall_container = itemView.findViewById(R.id.recall_container);
        tv_recall_msg = (TextView) itemView.findViewById(R.id.tv_recall_msg);
        tv_recall_action = (TextView) itemView.findViewById(R.id.tv_recall_action);
        refChatContainer = (LinearLayout) itemView.findViewById(R.id.refChatContainer);
        refChatText = (TextView) itemView.findViewById(R.id.refChatText);
        refChatImg = (WdImageView) itemView.findViewById(R.id.refChatImg);

        wdb_talk_chat_container = itemView.findViewById(R.id.wdb_talk_chat_container);
    }

    /**
     * 构建长按事件所需要的事件参数
     *
     * @return 构建长按事件所需要的事件参数
     */
    public Bundle buildLongClickEventData(Message message) {
        // Both bundle builders put the whole Message under key_message as a Serializable, so the
        // click and long-click bundles hold the same thing.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_message", message);
        return bundle;
    }


    /**
     * 构建点击事件所需要的事件参数
     *
     * @return 构建点击事件所需要的事件参数
     */
    public Bundle buildClickEventData(Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_message", message);
        return bundle;
    }

    /**
     * Binds in a fixed order: recall state, event handler, sender, avatar, time header, role
     * badge, quote preview. It returns early for recalled messages, and the later views are then
     * left as last bound. Without sender info the row is bound with an empty one (no name).
     */
    @Override
    public void bindData(final int position, View convertView, ViewGroup parent, final Message message) {
        // The base call records position in BaseMessageHolder.
        super.bindData(position, convertView, parent, message);

        // isReCall() == 1 marks a recalled message; the row then shows only the recall notice.
        if (message.getMessageContent().isReCall() == 1) {
            recall_container.setVisibility(View.VISIBLE);
            wdb_talk_chat_container.setVisibility(View.GONE);
            // If the current account is the recaller, a fixed string is shown; otherwise the
            // recaller's name goes into the notice.
            if (UserInfoHelper.accountProvider.getUserId().equals(message.getMessageContent().getRecallerId())) {
                tv_recall_msg.setText(R.string.wdb_talk_recall_send);
            } else {
                tv_recall_msg.setText(String.format("%s 撤回了一条消息", message.getMessageContent().getReCallerName()));
            }
            LogUtil.getLogger().d("canReedit---" + message.getMessageData() + "---" + message.getMessageContent().canReedit());
            // canReedit() == 1 shows the action that puts the recalled body back into the input
            // box through mIMessageListener; any other value hides it.
            if (message.getMessageContent().canReedit() == 1) {
                tv_recall_action.setVisibility(View.VISIBLE);
                tv_recall_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mIMessageListener.setInputText(message.getMessageContent().getMessageBody());
                    }
                });
            } else {
                tv_recall_action.setVisibility(View.GONE);
            }
            return;
        } else {
            recall_container.setVisibility(View.GONE);
            wdb_talk_chat_container.setVisibility(View.VISIBLE);
        }

        // Looked up by the numeric value of the message type; subclass listeners read this field
        // after super.bindData returns.
        msgEvent = MessageHolderHelper.getInstance().getMsgEvent(message.getMessageType().getValue());

        GroupMemberInfo groupMemberInfo = null;

        // Sender info is taken first from the conversation's member list, then from the message
        // itself, then from a bare entry built from the sender id.
        if (ConversationManager.INSTANCE.getConversation(message.getGroupId()) != null) {
            groupMemberInfo = ConversationManager.INSTANCE.getConversation(message.getGroupId()).getGroupMemberInfo(message.getSenderId());
        }

        if (groupMemberInfo == null) {
            groupMemberInfo = message.getSenderInfo();
        }

        if (groupMemberInfo == null) {
            groupMemberInfo = new GroupMemberInfo(message.getSenderId());
        }

        //用户昵称
        String title = groupMemberInfo.getName();

        wdb_talk_user_name.setText(title);

        String headUrl = groupMemberInfo.getHeadUrl();
        // Applies only to sent messages with no head URL. The logged-in user's avatar is used, or
        // a fixed default image when no one is logged in or the user info is missing.
        if (message.isSendDirect() && TextUtils.isEmpty(groupMemberInfo.getHeadUrl())) {
            if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserInfo() != null) {
                headUrl = WdLogin.getInstance().getUserInfo().info.headImgUrl;
            } else {
                headUrl = "https://si.geilicdn.com/img-4e51000001763c4a52a30a21924a-unadjust_180_180.png";
            }
        }

        //用户头像
        wdb_talk_user_icon.load(headUrl);

        // The listener decides, from the position and timestamp, whether this row shows the time
        // header.
        if (mIMessageListener.isShowTime(position, message.getTimestamp())) { //显示时间；
            // The time text is relative to the clock at bind time, so it does not change until the
            // row is bound again.
            String timestamp = TimeFormatter.formatRelativeTime(System.currentTimeMillis(), message.getTimestamp());
            tv_timestamp.setText(timestamp);
            rl_chat_item_top_container.setVisibility(View.VISIBLE);
        } else {    //隐藏时间
            rl_chat_item_top_container.setVisibility(View.GONE);
        }

        wdb_talk_user_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtil.getLogger().d("CommonMessageHolder head onLongClick");
                // The handler's return value decides whether the long press counts as consumed.
                return msgEvent.onHeadLongClick(v.getContext(), v, buildLongClickEventData(message));
            }
        });
        wdb_talk_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.getLogger().d("CommonMessageHolder head onClick");
                // A plain tap also sends the long-click bundle; both builders produce the same
                // key_message bundle.
                msgEvent.onHeadClick(view.getContext(), view, buildLongClickEventData(message));
            }
        });

        // The badge is shown only for the group owner and admin codes; any other identity hides
        // it.
        int role = groupMemberInfo.getIdentify();
        if (role == UserIdentify.GROUP_OWNER.code()) {
            wdb_talk_user_role.setVisibility(View.VISIBLE);
            wdb_talk_user_role.setBackgroundResource(R.drawable.wdb_talk_bg_role_group_owner);
            wdb_talk_user_role.setTextColor(itemView.getContext().getResources().getColor(R.color.wdb_talk_red));
            wdb_talk_user_role.setText("群主");
        } else if (role == UserIdentify.ADMIN.code()) {
            wdb_talk_user_role.setVisibility(View.VISIBLE);
            wdb_talk_user_role.setBackgroundResource(R.drawable.wdb_talk_bg_role_admin);
            wdb_talk_user_role.setTextColor(itemView.getContext().getResources().getColor(R.color.wdb_talk_blue));
            wdb_talk_user_role.setText("管理员");
        } else {
            wdb_talk_user_role.setVisibility(View.GONE);
        }

        // A quote without sender info is not previewed at all.
        if (message.getQuoteMessage() != null && message.getQuoteMessage().getSenderInfo() != null) {
            refChatContainer.setVisibility(View.VISIBLE);

            final Message quoteMessage = message.getQuoteMessage();

            // Long quote text is cut at the end with an ellipsis.
            refChatText.setEllipsize(TextUtils.TruncateAt.END);

            if (quoteMessage.getMessageType() == MessageType.TEXT) {
                StringBuffer sbr = new StringBuffer();
                String sender = "";
                if (quoteMessage.getSenderInfo() != null && !TextUtils.isEmpty(quoteMessage.getSenderInfo().getName())) {
                    sender = quoteMessage.getSenderInfo().getName();
                }
                // Sender names longer than 8 characters are cut: ABCDEFGHIJ becomes the prefix
                // "ABCDEFGH...: ", Ann stays "Ann: ", and a missing name leaves just ": ".
                if (sender.length() > 8) {
                    sbr.append(sender.substring(0, 8));
                    sbr.append("...: ");
                } else {
                    sbr.append(sender);
                    sbr.append(": ");
                }
                // Text quotes add their message data after the prefix; image and emoji quotes show
                // only the prefix next to a thumbnail.
                sbr.append(quoteMessage.getMessageData());
                refChatText.setText(sbr.toString());

                refChatImg.setVisibility(View.GONE);
            } else if (quoteMessage.getMessageType() == MessageType.IMAGE) {

                StringBuffer sbr = new StringBuffer();

                String sender = "";

                if (quoteMessage.getSenderInfo() != null && !TextUtils.isEmpty(quoteMessage.getSenderInfo().getName())) {
                    sender = quoteMessage.getSenderInfo().getName();
                }

                if (sender.length() > 8) {
                    sbr.append(sender.substring(0, 8));
                    sbr.append("...: ");
                } else {
                    sbr.append(sender);
                    sbr.append(": ");
                }

                refChatText.setText(sbr.toString());

                refChatImg.setVisibility(View.VISIBLE);

                // The cast assumes an IMAGE quote carries ImageMessageContent.
                ImageMessageContent imageMessageContent = (ImageMessageContent) message.getQuoteMessage().getMessageContent();

                String imageUrl = imageMessageContent.getImageUrl();

                // Thumbnail width, height and aspect ratio all come from
                // TalkUtils.getQuoteImageSize for this URL, and they are set before loading.
                ImageSize imageSize = TalkUtils.getQuoteImageSize(imageUrl);

                float ratio = imageSize.ratio;

                refChatImg.setAspectRatio(ratio);
                ViewGroup.LayoutParams layoutParams = refChatImg.getLayoutParams();
                layoutParams.width = imageSize.width;
                layoutParams.height = imageSize.height;

                if (!imageUrl.startsWith("http")) {
                    imageUrl = "file://" + imageUrl;
                }

                refChatImg.load(imageUrl);
            } else if (quoteMessage.getMessageType() == MessageType.BIG_EMOJI) {
                StringBuffer sbr = new StringBuffer();
                String sender = "";
                if (quoteMessage.getSenderInfo() != null && !TextUtils.isEmpty(quoteMessage.getSenderInfo().getName())) {
                    sender = quoteMessage.getSenderInfo().getName();
                }
                if (sender.length() > 8) {
                    sbr.append(sender.substring(0, 8));
                    sbr.append("...: ");
                } else {
                    sbr.append(sender);
                    sbr.append(": ");
                }

                refChatText.setText(sbr.toString());

                refChatImg.setVisibility(View.VISIBLE);

                BigEmojiMessageContent emojiMessageContent = (BigEmojiMessageContent) quoteMessage.getMessageContent();

                String url = emojiMessageContent.getFaceItemUrl();

                String filePath = emojiMessageContent.getFilePath();

                // As in the big-emoji holders, an existing local file is preferred to the remote
                // URL.
                if (FileUtils.isFileExist(filePath)) {
                    url = "file://" + filePath;
                }

                refChatImg.load(url);
            } else {
                // Other quote types keep the container visible but blank, with no thumbnail.
                refChatText.setText("");
                refChatImg.setVisibility(View.GONE);
            }

            // Tapping the preview checks the quote with the server before showing it.
            refChatContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reviewContent(quoteMessage);
                }
            });
        } else {
            refChatContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the detail by group id and server message id. Only a result that is not recalled
     * opens the preview, and the preview shows the local quoted message, not the server copy. A
     * failed request shows the failure's message.
     */
    public void reviewContent(final Message message) {
        // The request carries the quote's group id and server message id.
        Map params = new HashMap<>(2);
        params.put("groupId", message.getGroupId());
        params.put("msgId", message.getServerMsgId());
        TalkService service = ThorManager.getInstance().getService(TalkService.class);
        // The result arrives in a callback, and the dialog or page opens only then.
        service.msgDetail(params, new ThorCallback<MessageDetailBean>() {
            @Override
            public void onSuccess(ThorStatus status, MessageDetailBean result) {
                if(isReCall(result)){
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "消息已撤回，无法查看");
                }else{
                    showMsgDetail(message);
                }
            }

            public void onFailure(ThorException exception) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getMessage());
            }
        });
    }


    private boolean isReCall(MessageDetailBean bean) {
        // A null result counts as not recalled, so the preview still opens.
        if(bean == null) return false;
        // The detail bean is turned into JSON and parsed back into a Message so its recall flag
        // can be read.
        Message message = Message.Companion.jsonToObject(FastJsonUtil.toJson(bean));
        AbsMessageContent messageContent = message.getMessageContent();
        return messageContent!= null && messageContent.isReCall() == 1;
    }

    private void showMsgDetail(Message message) {
        // Only TEXT, IMAGE and BIG_EMOJI open a preview; other types do nothing.
        if (message.getMessageType() == MessageType.TEXT) {
            reviewText(message.getMessageData());
        } else if (message.getMessageType() == MessageType.IMAGE) {
            ImageMessageContent imageMessageContent = (ImageMessageContent) message.getMessageContent();
            String imageUrl = imageMessageContent.getImageUrl();
            reviewImage(imageUrl);
        } else if (message.getMessageType() == MessageType.BIG_EMOJI) {
            BigEmojiMessageContent emojiMessageContent = (BigEmojiMessageContent) message.getMessageContent();
            String url = emojiMessageContent.getFaceItemUrl();
            String filePath = emojiMessageContent.getFilePath();
            if (FileUtils.isFileExist(filePath)) {
                url = "file://" + filePath;
            }
            reviewBigEmoji(url);
        }
    }

    public void reviewText(String text) {
        MessageTextReviewDialog messageTextReviewDialog = new MessageTextReviewDialog();
        messageTextReviewDialog.setText(text);
        // Both dialogs require the row's context to be a FragmentActivity, because the cast is not
        // checked.
        messageTextReviewDialog.show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), "MessageTextReviewDialog");
    }

    public void reviewBigEmoji(String imageUrl) {
        // An empty URL opens no dialog.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        MessageBigEmojiReviewDialog messageBigEmojiReviewDialog = new MessageBigEmojiReviewDialog();
        messageBigEmojiReviewDialog.setImageUrl(imageUrl);
        messageBigEmojiReviewDialog.show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), "MessageBigEmojiReviewDialog");
    }

    public void reviewImage(String imageUrl) {
        if (!imageUrl.startsWith("http")) {
            imageUrl = "file://" + imageUrl;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(imageUrl);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("listUrl", arrayList);
        // The viewer gets a one-item list and starts at index 0.
        bundle.putInt("position", 0);
        // Opens the image viewer through Nav, with the bundle as extras.
        Nav.from(Globals.getApplication()).withExtras(bundle).toUri("weidianbuyer://wdb/comment_image?vd_flt_downgrade_flag=1");
    }
}
