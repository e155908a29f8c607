/*
 * Shows a common card sent from this side: a title, an optional subtitle and an image, inside a
 * container whose width is fixed once in the constructor. bindData runs the superclass bind and
 * then fills the views only when the content is a CommonCardMessageContent. Tap and long press on
 * the container go to the inherited msgEvent, carrying event data built from the message bound at
 * that time.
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
 * Same message type and event class as the received card, but with send = true and the sent-card
 * layout.
 */
@MessageHolderAnnotation(messageType = MessageType.COMMON_CARD, send = true,
        layoutResId = R.layout.wdb_talk_chat_card_sent_default, event = CommonCardMsgEvent.class)
public class DefaultCardSendMessageHolder extends CommonMessageHolder {
    View wdb_talk_chat_item_view_container;
    EmojiableTextView tv_default_title;
    EmojiableTextView tv_default_sub_title;
    WdImageView iv_default_image;
    public DefaultCardSendMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        iv_default_image = (WdImageView) itemView.findViewById(R.id.iv_default_image);
        tv_default_title = (EmojiableTextView) itemView.findViewById(R.id.tv_default_title);
        tv_default_sub_title = (EmojiableTextView) itemView.findViewById(R.id.tv_default_sub_title);
        ViewGroup.LayoutParams params = wdb_talk_chat_item_view_container.getLayoutParams();
        // The width is the screen width minus 126 dp in pixels. For example, 1080 px less a 378 px
        // margin leaves 702 px. It does not change between binds.
        params.width = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),126f);
        wdb_talk_chat_item_view_container.setLayoutParams(params);
    }

    @Override
    public void bindData(int position, final View itemView, ViewGroup parent, final Message message) {
        super.bindData(position, itemView, parent, message);
        // When the content is not a CommonCardMessageContent, nothing below runs and the row keeps
        // the views and listeners of its last bind.
        if(message.getMessageContent() instanceof CommonCardMessageContent) {
            CommonCardMessageContent content = (CommonCardMessageContent) message.getMessageContent();
            tv_default_title.setText(content.getTitle());
            FontUtils.changeViewFont(tv_default_title, 1);
            // A recycled row may come from a card with the other subtitle state. So one branch
            // adds CENTER_VERTICAL to centre a lone title, and the other removes it and shows the
            // subtitle again.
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
            // The image is loaded on every bind, so a reused row drops the picture of the card it
            // showed before.
            iv_default_image.load(content.getImage());
            // Null msgEvent makes taps do nothing. Otherwise the click carries data for the
            // message captured by this bind.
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
                    // True consumes the long press, so no normal click follows on release.
                    return true;
                }
            });
        }
    }
}
