/*
 * Binds a sent shop-card message into its chat row. The constructor looks up the card's views once
 * and gives the background image a rounded-corner setting. bindData first runs
 * CommonMessageHolder's binding, then sets the sending spinner and the failure icon from the
 * message status, then fills the card from ShopCardMessageContent. Taps and long presses on the
 * card container and taps on the failure icon go to msgEvent from the parent class, each with
 * event data built from the same message. When the content has no background image, the background
 * is built from the card's main image as a bitmap at a fixed 188 by 94 dp.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.conversation.message.ShopCardMessageContent;
import com.jalnelix.android.wdb.talk.ui.event.ShopMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Declares this holder for SHOP messages in the send direction, with its sent-card layout and
 * ShopMsgEvent as the event type.
 */
@MessageHolderAnnotation(messageType = MessageType.SHOP, send = true, layoutResId = R.layout.wdb_talk_chat_card_sent_shop, event = ShopMsgEvent.class)
public class ShopSendMessageHolder extends CommonMessageHolder {

    TextView tv_shop_title;
    TextView tv_shop_sub_title;
    WdImageView iv_shop_bg;
    WdImageView iv_shop_icon;
    ImageView wdb_talk_fail_status;
    ProgressBar wdb_talk_sending_status;
    /**
     * Takes the tap and long-press listeners that bindData sets for shop-card content.
     */
    View wdb_talk_chat_item_view_container;
    
    public ShopSendMessageHolder(View view) {
        super(view);
        tv_shop_title = view.findViewById(R.id.tv_shop_title);
        tv_shop_sub_title = view.findViewById(R.id.tv_shop_sub_title);
        iv_shop_bg = view.findViewById(R.id.iv_shop_bg);
        iv_shop_icon = view.findViewById(R.id.iv_shop_icon);
        wdb_talk_fail_status = view.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = view.findViewById(R.id.wdb_talk_sending_status);
        wdb_talk_chat_item_view_container = view.findViewById(R.id.wdb_talk_chat_item_view_container);
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12f);
        // The 12 dp value goes to the first two corner arguments and the last two are 0, so only
        // those two corners are rounded.
        iv_shop_bg.setCornersRadius(radius, radius, 0, 0);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);

        // Status 0 or 1 shows the spinner only after 200 ms, and the runnable checks the status
        // again. A message whose status leaves 0 and 1 within that window never shows it, nor
        // does a row recycled for another message (the tag) in the meantime.
        wdb_talk_sending_status.setTag(message);
        if (message.getStatus() == Message.Status.CREATE || Message.Status.SENDING == message.getStatus()) {
            TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wdb_talk_sending_status.getTag() == message && (message.getStatus() == Message.Status.CREATE || Message.Status.SENDING == message.getStatus())) {
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        } else {
            // Any other status hides the spinner at once, which also clears a spinner left visible
            // by the row's previous message.
            wdb_talk_sending_status.setVisibility(View.GONE);
        }
        // The failure icon and its listener are set only for SEND_FAIL; for other statuses the
        // icon is GONE, and a GONE view receives no taps.
        if (Message.Status.SEND_FAIL == message.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        // A tap on the failure icon passes the long-click event data, so
                        // onErrorClick gets the same payload as a long press on the card.
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }
        // The card text, images and container listeners are set only when the content is a
        // ShopCardMessageContent.
        if (message.getMessageContent() instanceof ShopCardMessageContent) {
            ShopCardMessageContent shopCardMessage = (ShopCardMessageContent) message.getMessageContent();
            tv_shop_title.setText(shopCardMessage.getTitle());
            // FontUtils reapplies bold to the title on every bind.
            FontUtils.changeViewFont(tv_shop_title, Typeface.BOLD);
            tv_shop_sub_title.setText(shopCardMessage.getSubTitle());
            iv_shop_icon.load(shopCardMessage.getImage());
            // TextUtils.isEmpty treats a null background URL and an empty one alike, and both take
            // this branch, where the main image is loaded as a bitmap sized 188 by 94 dp in
            // pixels.
            if (TextUtils.isEmpty(shopCardMessage.getBgImage())) {
                TalkUtils.loadFrontImg(shopCardMessage.getImage(),
                        AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188f),
                        AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 94f),
                        new TalkUtils.BitmapCallback() {
                            @Override
                            public void callback(Bitmap bitmap) {
                                // A null bitmap leaves the background view as it was.
                                if (bitmap != null) {
                                    iv_shop_bg.setImageBitmap(bitmap);
                                }
                            }
                        });
            } else {
                // A non-empty background URL is loaded directly into the background view.
                iv_shop_bg.load(shopCardMessage.getBgImage());
            }
            // A short tap sends click event data to msgEvent.onClick; with no msgEvent set, the
            // tap does nothing.
            wdb_talk_chat_item_view_container.setOnClickListener(v -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v.getContext(), buildClickEventData(message));
                }
            });
            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press sends the long-click event data, the same kind the failure icon
                    // uses.
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                    // Returning true consumes the long press, so the view's click listener does
                    // not fire on release.
                    return true;
                }
            });

        }
    }
}
