/*
 * Binds a received product card in the chat list. The constructor sizes the card container and a
 * square image once per view. bindData then fills the image, title and price from the message's
 * GoodCardMessageContent, shrinking the first character of the price text. It also resets the
 * container's click and long-click listeners. Both listeners forward to the inherited msgEvent,
 * when one is set, with event data built from the bound message.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.GoodCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.GoodMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 商品消息
 */
@MessageHolderAnnotation(event = GoodMsgEvent.class, messageType = MessageType.GOOD, layoutResId = R
        .layout.wdb_talk_chat_card_received_good, send = false)
public class GoodReceiveMessageHolder extends CommonMessageHolder {
    WdImageView iv_good_image;
    TextView tv_good_title;
    TextView tv_good_price;
    View wdb_talk_chat_item_view_container;

    public GoodReceiveMessageHolder(View itemView) {
        super(itemView);
        iv_good_image = itemView.findViewById(R.id.iv_good_image);
        tv_good_title = itemView.findViewById(R.id.tv_good_title);
        tv_good_price = itemView.findViewById(R.id.tv_good_price);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        // The card width, 188 dp converted to pixels, is used both for the container and for each
        // side of the image, so the picture fills the card's width.
        int imageWidth = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188);
        int roundRadius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12);
        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        layoutParams.width = imageWidth;
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);

        // Width and height both take imageWidth, so the image box is square whatever the shape of
        // the loaded picture.
        ViewGroup.LayoutParams imageParams = iv_good_image.getLayoutParams();
        imageParams.width = imageWidth;
        imageParams.height = imageWidth;
        iv_good_image.setLayoutParams(imageParams);
        // Two corners get a 12 dp radius and the other two stay square.
        iv_good_image.setCornersRadius(roundRadius, roundRadius, 0, 0);
    }

    @Override
    public void bindData(int position, final View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);

        // Content of any other type skips all card binding; only the base class's bind runs.
        if (message.getMessageContent() instanceof GoodCardMessageContent) {
            GoodCardMessageContent cardMessageContent = (GoodCardMessageContent) message.getMessageContent();
            iv_good_image.load(cardMessageContent.getImage());
            tv_good_title.setText(cardMessageContent.getTitle());

            String priceText = cardMessageContent.getSubTitle();
            // The span covers index 0 to 1, only the first character, drawn at 0.7 times the text
            // size, so for a subtitle "¥99" only "¥" shrinks. The empty check keeps setSpan off an
            // empty string, where an end of 1 would be out of range.
            if (!TextUtils.isEmpty(priceText)) {
                SpannableString sb = new SpannableString(priceText);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
                sb.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_good_price.setText(sb);

            } else {
                tv_good_price.setText(priceText);
            }
            tv_good_price.setTypeface(AppUtil.getmPriceTypeface());
            // Listeners are set again on every bind, replacing those left by the row's previous
            // message, and each captures this message for its event data.
            wdb_talk_chat_item_view_container.setOnClickListener(v -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v.getContext(), buildClickEventData(message));
                }
            });
            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                    // Consumed, so no click follows on release.
                    return true;
                }
            });
        }
    }
}
