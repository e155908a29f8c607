/*
 * Shows a received feed card in a chat: a square body chosen by the content type, then the
 * sender's icon and name. The constructor finds the views and fixes the container width to
 * defaultWidth. bindData runs the superclass bind, then acts only on FeedCardMessageContent. For
 * type 3 it shows a text square. For type 2 and any other value it shows an image square with a
 * title. It then sends taps and long presses on the container to msgEvent.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.FeedCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.FeedMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Pairs this holder with FEED messages whose send flag is false, the received-feed layout and
 * FeedMsgEvent.
 */
@MessageHolderAnnotation(messageType = MessageType.FEED, send = false,
        layoutResId = R.layout.wdb_talk_chat_card_received_feed, event = FeedMsgEvent.class)
public class FeedReceiveMessageHolder extends CommonMessageHolder {
    View wdb_talk_chat_item_view_container;
    View container_feed_image;
    View container_feed_text;
    WdImageView iv_feed_image;
    ImageView iv_play_video;
    WdImageView iv_user_icon;
    TextView tv_feed_text;
    TextView tv_feed_title;
    TextView tv_user_name;
    /**
     * 188 dp in pixels, computed once in the constructor. It is the container width and the side
     * of the square text or image body, so the body always fills the card's width.
     */
    int defaultWidth;


    public FeedReceiveMessageHolder(View itemView) {
        super(itemView);
        container_feed_image = itemView.findViewById(R.id.container_feed_image);
        container_feed_text = itemView.findViewById(R.id.container_feed_text);
        iv_feed_image = (WdImageView)itemView.findViewById(R.id.iv_feed_image);
        iv_play_video = (ImageView)itemView.findViewById(R.id.iv_play_video);
        iv_user_icon = (WdImageView)itemView.findViewById(R.id.iv_user_icon);
        tv_feed_title = (TextView)itemView.findViewById(R.id.tv_feed_title);
        tv_user_name = (TextView)itemView.findViewById(R.id.tv_user_name);
        tv_feed_text = (TextView)itemView.findViewById(R.id.tv_feed_text);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        defaultWidth = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),188f);
        ViewGroup.LayoutParams params = wdb_talk_chat_item_view_container.getLayoutParams();
        params.width = defaultWidth;
        wdb_talk_chat_item_view_container.setLayoutParams(params);
    }

    @Override
    public void bindData(int position, final View itemView, ViewGroup parent, final Message message) {
        super.bindData(position, itemView, parent, message);
        // For any other content class nothing is bound, and the row keeps its earlier views and
        // listeners.
        if(message.getMessageContent() instanceof FeedCardMessageContent){
            FeedCardMessageContent content = (FeedCardMessageContent) message.getMessageContent();
            // Each branch sets all four visibility flags, because a recycled row may have shown
            // another type before.
            if (content.getType() == 3) {
                iv_play_video.setVisibility(View.GONE);
                container_feed_text.setVisibility(View.VISIBLE);
                container_feed_image.setVisibility(View.GONE);
                tv_feed_title.setVisibility(View.GONE);
                // The text body is made a defaultWidth square, the same size the image types give
                // iv_feed_image.
                ViewGroup.LayoutParams params = container_feed_text.getLayoutParams();
                params.width = defaultWidth;
                params.height = defaultWidth;
                container_feed_text.setLayoutParams(params);
                String title = content.getTitle();
                // With an empty or null title, tv_feed_text is cleared.
                if (!TextUtils.isEmpty(title)) {
                    SpannableString ss = new SpannableString(content.getTitle());
                    // short titles are shown enlarged
                    if(title.length() <20){
                        ss.setSpan(new RelativeSizeSpan(1.4f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_feed_text.setText(ss);
                } else {
                    tv_feed_text.setText("");
                }
            } else if (content.getType() == 2) {
                iv_play_video.setVisibility(View.VISIBLE);
                container_feed_text.setVisibility(View.GONE);
                container_feed_image.setVisibility(View.VISIBLE);
                tv_feed_title.setVisibility(View.VISIBLE);
                // The radius is converted to pixels on each bind; it does not depend on the
                // message.
                int cornerDpRadius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12f);
                ViewGroup.LayoutParams params = iv_feed_image.getLayoutParams();
                params.width = defaultWidth;
                params.height = defaultWidth;
                iv_feed_image.setLayoutParams(params);
                iv_feed_image.setCornersRadius(cornerDpRadius, cornerDpRadius, 0, 0);
                tv_feed_title.setText(content.getTitle());
                iv_feed_image.load(content.getImage());
            } else {
                iv_play_video.setVisibility(View.GONE);
                container_feed_text.setVisibility(View.GONE);
                container_feed_image.setVisibility(View.VISIBLE);
                tv_feed_title.setVisibility(View.VISIBLE);
                int cornerDpRadius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12f);
                ViewGroup.LayoutParams params = iv_feed_image.getLayoutParams();
                params.width = defaultWidth;
                params.height = defaultWidth;
                iv_feed_image.setLayoutParams(params);
                iv_feed_image.setCornersRadius(cornerDpRadius, cornerDpRadius, 0, 0);
                tv_feed_title.setText(content.getTitle());
                // The image is loaded again on each bind, so a reused row does not keep the
                // previous message's picture.
                iv_feed_image.load(content.getImage());
            }
            // The sender icon and name are set whatever the content type.
            iv_user_icon.load(content.getSenderImage());
            tv_user_name.setText(content.getSenderName());
            // The listeners capture this bind's message and are replaced on the next bind. A null
            // msgEvent turns both taps and long presses into no-ops.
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
