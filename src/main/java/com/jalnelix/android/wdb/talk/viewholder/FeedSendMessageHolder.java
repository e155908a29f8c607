/*
 * Shows a feed card sent from this side. It has the same square text or image body as the received
 * feed card, plus a delayed sending spinner and a fail icon driven by the message status. bindData
 * runs the superclass bind, then sets the spinner from CREATE or SENDING and the fail icon from
 * SEND_FAIL. After that it fills the body for FeedCardMessageContent only: type 3 gives a text
 * square, and type 2 or any other value gives an image square with a title. Taps and long presses
 * on the container, and taps on the fail icon, are passed to the inherited msgEvent.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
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
import com.jalnelix.android.wdb.talk.conversation.message.FeedCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.FeedMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Pairs this holder with FEED messages whose send flag is true, the sent-feed layout and
 * FeedMsgEvent.
 */
@MessageHolderAnnotation(messageType = MessageType.FEED, send = true,
        layoutResId = R.layout.wdb_talk_chat_card_sent_feed, event = FeedMsgEvent.class)
public class FeedSendMessageHolder extends CommonMessageHolder {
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
     * Shown only by the delayed Runnable in bindData. Its tag holds the message the row is bound
     * to, so that Runnable can tell whether the row has been reused.
     */
    ProgressBar wdb_talk_sending_status;
    /**
     * Visible only while the bound message's status is SEND_FAIL. Tapping it reports an error
     * click.
     */
    ImageView wdb_talk_fail_status;
    /**
     * 188 dp converted to pixels once. It is used as the container width and as the side of the
     * square text or image body.
     */
    int defaultWidth;


    public FeedSendMessageHolder(View itemView) {
        super(itemView);
        container_feed_image = itemView.findViewById(R.id.container_feed_image);
        container_feed_text = itemView.findViewById(R.id.container_feed_text);
        iv_feed_image = (WdImageView)itemView.findViewById(R.id.iv_feed_image);
        iv_play_video = (ImageView)itemView.findViewById(R.id.iv_play_video);
        iv_user_icon = (WdImageView)itemView.findViewById(R.id.iv_user_icon);
        tv_feed_title = (TextView)itemView.findViewById(R.id.tv_feed_title);
        tv_user_name = (TextView)itemView.findViewById(R.id.tv_user_name);
        tv_feed_text = (TextView)itemView.findViewById(R.id.tv_feed_text);
        wdb_talk_fail_status = (ImageView)itemView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = (ProgressBar)itemView.findViewById(R.id.wdb_talk_sending_status);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        // Worked through: if dip2px gives 3 px per dp, the card is 564 px wide, and a square body
        // is 564 by 564 px.
        defaultWidth = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),188f);
        ViewGroup.LayoutParams params = wdb_talk_chat_item_view_container.getLayoutParams();
        params.width = defaultWidth;
        wdb_talk_chat_item_view_container.setLayoutParams(params);
    }

    @Override
    public void bindData(int position, final View itemView, ViewGroup parent, final Message message) {
        super.bindData(position, itemView, parent, message);
        // Status 0 or 1 shows the spinner only after a 200ms delay, so a status that changes
        // quickly never flashes it. Any other status hides it at once. The tag marks the message
        // the row shows now.
        wdb_talk_sending_status.setTag(message);
        if(message.getStatus()!= Message.Status.CREATE && Message.Status.SENDING!=message.getStatus()) {
            wdb_talk_sending_status.setVisibility(View.GONE);
        }else{
            // The posted Runnable runs on the main thread, where views may be changed. Every bind
            // in CREATE or SENDING posts a new one, and the tag check stops an old one from acting
            // on a reused row.
            TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Status is read again when the delay ends, since it may have changed in the
                    // meantime, and a row recycled for another message meanwhile is left alone.
                    if(wdb_talk_sending_status.getTag() == message && (message.getStatus()== Message.Status.CREATE || Message.Status.SENDING==message.getStatus())){
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            },200L);
        }
        // The fail icon appears only for SEND_FAIL. Its click passes the icon view and the
        // long-click event data for this message to onErrorClick, and does nothing while msgEvent
        // is null.
        if(Message.Status.SEND_FAIL==message.getStatus()){
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(msgEvent!=null){
                        msgEvent.onErrorClick(view.getContext(),view,buildLongClickEventData(message));
                    }
                }
            });
        }else{
            // Hiding the icon on every other status stops a recycled row from keeping the fail
            // icon of an earlier failed message.
            wdb_talk_fail_status.setVisibility(View.GONE);
        }
        // Content of any other class leaves the body, the sender views and the container listeners
        // as the last bind set them.
        if(message.getMessageContent() instanceof FeedCardMessageContent){
            FeedCardMessageContent content = (FeedCardMessageContent) message.getMessageContent();
            // Every branch sets all four visibility flags, so a row reused for a different type
            // shows only the parts of its current type.
            if (content.getType() == 3) {
                iv_play_video.setVisibility(View.GONE);
                container_feed_text.setVisibility(View.VISIBLE);
                container_feed_image.setVisibility(View.GONE);
                tv_feed_title.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = container_feed_text.getLayoutParams();
                params.width = defaultWidth;
                params.height = defaultWidth;
                container_feed_text.setLayoutParams(params);
                String title = content.getTitle();
                // An empty or null title clears the text.
                if (!TextUtils.isEmpty(title)) {
                    SpannableString ss = new SpannableString(content.getTitle());
                    // short titles are shown enlarged
                    if(title.length() <20){
                        ss.setSpan(new RelativeSizeSpan(1.4f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_feed_text.setText(ss);
                } else {
                    // A null or empty title clears the text, so a reused row does not show an
                    // earlier card's text.
                    tv_feed_text.setText(null);
                }
            } else if (content.getType() == 2) {
                iv_play_video.setVisibility(View.VISIBLE);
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
                iv_feed_image.load(content.getImage());
            }
            // The sender icon and name are bound for every content type.
            iv_user_icon.load(content.getSenderImage());
            tv_user_name.setText(content.getSenderName());
            // The listener captures this bind's message and is replaced when the row is bound
            // again. A null msgEvent turns the tap into a no-op.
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
                    // The long press is consumed, so no click follows when the finger lifts.
                    return true;
                }
            });
        }

    }
}
