/*
 * Displays a received shop card: a bold title, a subtitle, a shop image and a background image,
 * with tap and long-press passed to the inherited msgEvent. Its annotation registers it with
 * MessageHolderHelper for received SHOP messages, with ShopMsgEvent as the handler. Views are
 * looked up once in the constructor and refilled on every bindData as the row is recycled.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

@MessageHolderAnnotation(
        layoutResId = R.layout.wdb_talk_chat_card_received_shop,
        messageType = MessageType.SHOP,
        send = false,
        event = ShopMsgEvent.class
)
public class ShopReceiveMessageHolder extends CommonMessageHolder {

    TextView tv_shop_title;

    TextView tv_shop_sub_title;

    WdImageView iv_shop_bg;

    WdImageView iv_shop_icon;

    View wdb_talk_chat_item_view_container;

    /**
     * All child views must exist in the layout. The background gets 12 dp rounding, converted to
     * pixels, on its first two corners and none on the other two.
     */
    public ShopReceiveMessageHolder(View itemView) {
        super(itemView);
        tv_shop_title = itemView.findViewById(R.id.tv_shop_title);
        tv_shop_sub_title = itemView.findViewById(R.id.tv_shop_sub_title);
        iv_shop_bg = itemView.findViewById(R.id.iv_shop_bg);
        iv_shop_icon = itemView.findViewById(R.id.iv_shop_icon);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12);
        iv_shop_bg.setCornersRadius(radius, radius, 0, 0);
    }

    /**
     * super.bindData runs first for the shared row parts. Content that is not a
     * ShopCardMessageContent leaves the card views unchanged from the previous bind.
     */
    @Override
    public void bindData(int position, View view, ViewGroup parent, Message message) {
        super.bindData(position, view, parent, message);
        if (message.getMessageContent() instanceof ShopCardMessageContent) {
            ShopCardMessageContent content = (ShopCardMessageContent) message.getMessageContent();
            tv_shop_title.setText(content.getTitle());
            FontUtils.changeViewFont(tv_shop_title, Typeface.BOLD);
            tv_shop_sub_title.setText(content.getSubTitle());
            iv_shop_icon.load(content.getImage());
            // Without a background URL, the shop image is reused as the background, loaded at 188
            // × 94 dp. The view is cleared first; a null bitmap, or one that arrives after the row
            // is bound to another message, is skipped.
            iv_shop_bg.setTag(R.string.wdb_talk_image_view_key, content);
            if (TextUtils.isEmpty(content.getBgImage())) {
                iv_shop_bg.clear();
                TalkUtils.loadFrontImg(content.getImage(), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext()
                        , 188), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 94), new TalkUtils.BitmapCallback() {
                    @Override
                    public void callback(Bitmap bitmap) {
                        if (bitmap != null && iv_shop_bg.getTag(R.string.wdb_talk_image_view_key) == content) {
                            iv_shop_bg.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                iv_shop_bg.load(content.getBgImage());
            }

            // Listeners are replaced on every bind to capture this message, and both skip the call
            // when msgEvent is null.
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
