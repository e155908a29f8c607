/*
 * Binds a sent product card, filling the image, title and price as the received card does and also
 * showing the message's send state. A spinner appears only if the message is still in CREATE or
 * SENDING 200 ms after binding. A failure icon appears for SEND_FAIL, with a click that reports an
 * error event. The spinner's tag holds the bound message, so the delayed task can tell whether the
 * row was rebound meanwhile. Click and long-click on the container forward to the inherited
 * msgEvent when it is set.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.GoodCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.GoodMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 商品消息
 */
@MessageHolderAnnotation(event = GoodMsgEvent.class, messageType = MessageType.GOOD, layoutResId = R
        .layout.wdb_talk_chat_card_sent_good, send = true)
public class GoodSendMessageHolder extends CommonMessageHolder {

    WdImageView iv_good_image;
    TextView tv_good_title;
    TextView tv_good_price;
    ImageView wdb_talk_fail_status;
    ProgressBar wdb_talk_sending_status;
    View wdb_talk_chat_item_view_container;

    public GoodSendMessageHolder(View itemView) {
        super(itemView);
        iv_good_image = itemView.findViewById(R.id.iv_good_image);
        tv_good_title = itemView.findViewById(R.id.tv_good_title);
        tv_good_price = itemView.findViewById(R.id.tv_good_price);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = itemView.findViewById(R.id.wdb_talk_sending_status);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        // 188 dp in pixels sets the container width and both sides of the image, giving a square
        // picture as wide as the card.
        int imageWidth = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188);
        int roundRadius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12);
        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        layoutParams.width = imageWidth;
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams imageParams = iv_good_image.getLayoutParams();
        imageParams.width = imageWidth;
        imageParams.height = imageWidth;
        iv_good_image.setLayoutParams(imageParams);
        // Rounds two corners with a 12 dp radius and leaves the other two square.
        iv_good_image.setCornersRadius(roundRadius, roundRadius, 0, 0);
    }

    @Override
    public void bindData(int position, final View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);

        // The tag must be set before the post below, since the delayed task compares it by
        // reference with its own message; a later bind of another message to this row overwrites
        // it.
        wdb_talk_sending_status.setTag(message);
        if (message.getStatus() == Message.Status.CREATE || Message.Status.SENDING == message.getStatus()) {
            // With the 200 ms delay, a message that leaves CREATE or SENDING within that time
            // never shows the spinner; the main-thread handler lets the task change the view.
            TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The status is read again when the delay ends, because the message may have
                    // changed status in the meantime, and the tag tells whether the row still
                    // shows this message.
                    if (wdb_talk_sending_status.getTag() == message && (message.getStatus() == Message.Status.CREATE || Message.Status.SENDING == message.getStatus())) {
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        } else {
            // Any other status hides the spinner at once, with no delay.
            wdb_talk_sending_status.setVisibility(View.GONE);
        }
        // The failure icon and its click listener are only set for SEND_FAIL; the click passes the
        // long-click event data to onErrorClick.
        if (Message.Status.SEND_FAIL == message.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }

        // Other content types leave the card fields unbound, while the status views above are
        // still updated.
        if (message.getMessageContent() instanceof GoodCardMessageContent) {
            GoodCardMessageContent cardMessageContent = (GoodCardMessageContent) message.getMessageContent();
            iv_good_image.load(cardMessageContent.getImage());
            tv_good_title.setText(cardMessageContent.getTitle());
            // Price formatting matches the received card: the first character is drawn at 0.7
            // times the text size. An empty or null subtitle skips the span and clears the price.
            String priceText = cardMessageContent.getSubTitle();
            if (!TextUtils.isEmpty(priceText)) {
                SpannableString sb = new SpannableString(priceText);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
                sb.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_good_price.setText(sb);
            } else {
                tv_good_price.setText(null);
            }
            tv_good_price.setTypeface(AppUtil.getmPriceTypeface());
            // Both listeners are replaced on each bind and capture this message, so a recycled row
            // reports events for the message it now shows.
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
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }
}
