/*
 * Shows a received common card in a chat: a title, an optional subtitle and an image, inside a
 * container whose width is set once from the screen width. The constructor looks up the child
 * views and fixes that width. bindData runs the superclass bind first, then fills the views from
 * CommonCardMessageContent. It also sends taps and long presses on the container to msgEvent,
 * inherited from CommonMessageHolder, with event data built from the bound message.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.CommonCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.CommonCardMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Pairs this holder with COMMON_CARD messages whose send flag is false, the received-card layout
 * and the CommonCardMsgEvent class.
 */
@MessageHolderAnnotation(messageType = MessageType.COMMON_CARD, send = false,
        layoutResId = R.layout.wdb_talk_chat_card_received_default, event = CommonCardMsgEvent.class)
public class DefaultCardReceiveMessageHolder extends CommonMessageHolder {
    View wdb_talk_chat_item_view_container;
    EmojiableTextView tv_default_title;
    EmojiableTextView tv_default_sub_title;
    WdImageView iv_default_image;

    public DefaultCardReceiveMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        iv_default_image = (WdImageView) itemView.findViewById(R.id.iv_default_image);
        tv_default_title = (EmojiableTextView) itemView.findViewById(R.id.tv_default_title);
        tv_default_sub_title = (EmojiableTextView) itemView.findViewById(R.id.tv_default_sub_title);
        ViewGroup.LayoutParams params = wdb_talk_chat_item_view_container.getLayoutParams();
        // The card is the screen width less 126 dp. If dip2px turns 126 dp into 378 px, a 1080 px
        // screen gives a 702 px card. It is set here once, not on every bind.
        params.width = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 126f);
        wdb_talk_chat_item_view_container.setLayoutParams(params);
    }

    @Override
    public void bindData(int position, final View itemView, ViewGroup parent, final Message message) {
        super.bindData(position, itemView, parent, message);
        // Content of any other type binds nothing, so the views keep what an earlier bind left in
        // them.
        if (message.getMessageContent() instanceof CommonCardMessageContent) {
            CommonCardMessageContent content = (CommonCardMessageContent) message.getMessageContent();
            tv_default_title.setText(content.getTitle());
            FontUtils.changeViewFont(tv_default_title, 1);
            // Both branches set the subtitle visibility and the title's CENTER_VERTICAL rule,
            // because a recycled row may still hold the previous card's state. With no subtitle,
            // the title is centred on its own.
            if(TextUtils.isEmpty(content.getSubTitle())){
                tv_default_sub_title.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_default_title.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                tv_default_title.setLayoutParams(params);
            }else{
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_default_title.getLayoutParams();
                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                tv_default_sub_title.setVisibility(View.VISIBLE);
                tv_default_sub_title.setText(content.getSubTitle());
            }
            iv_default_image.load(content.getImage());
            // The listeners capture this bind's message, and a rebind replaces them, so a tap
            // reports the card now shown. Nothing is reported while msgEvent is null.
            wdb_talk_chat_item_view_container.setOnClickListener(view -> {
                if (msgEvent != null) {
                    msgEvent.onClick(view.getContext(), buildClickEventData(message));
                }
            });

            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(view.getContext(), view,
                                buildLongClickEventData(message));
                    }
                    // Consumed, so no click follows on release.
                    return true;
                }
            });
        }
    }
}
