/*
 * Binds a sent image message, sizing the picture from TalkUtils.getImageSize and loading it from
 * the content's image URL. A spinner shows while the message is in CREATE or SENDING, and a
 * failure icon appears for SEND_FAIL. Unlike the card holders, the spinner is toggled at once,
 * with no delayed post. Click opens reviewImage with the image URL, and long-click goes to the
 * inherited msgEvent.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.jalnelix.android.wdb.talk.ui.event.ImageMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

@MessageHolderAnnotation(event = ImageMsgEvent.class, messageType = MessageType.IMAGE, layoutResId = R
        .layout.wdb_talk_chat_card_sent_image, send = true)
class ImageSendMessageHolder extends CommonMessageHolder {
    WdImageView wdb_talk_msg_image;
    TextView tv_image_progress;
    ProgressBar pb_sending_status;
    ImageView wdb_talk_fail_status;

    public ImageSendMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_image = itemView.findViewById(R.id.wdb_talk_msg_image);
        tv_image_progress = itemView.findViewById(R.id.tv_image_progress);
        pb_sending_status = itemView.findViewById(R.id.pb_sending_status);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);
        // The cast has no type check; content of another type throws ClassCastException.
        final ImageMessageContent messageContent = (ImageMessageContent) message.getMessageContent();

        String imageUrl = messageContent.getImageUrl();
        // The size and aspect ratio come from the same URL that is then loaded, read before any
        // file prefix is added.
        ImageSize imageSize = TalkUtils.getImageSize(imageUrl);
        wdb_talk_msg_image.setAspectRatio(imageSize.ratio);

        ViewGroup.LayoutParams layoutParams = wdb_talk_msg_image.getLayoutParams();
        layoutParams.width = imageSize.width;
        layoutParams.height = imageSize.height;

        if (!imageUrl.startsWith("http")) {
            imageUrl = "file://" + imageUrl;
        }

        wdb_talk_msg_image.load(imageUrl);
        // Both CREATE and SENDING count as in progress; every other status hides the spinner.
        if (message.getStatus() == Message.Status.CREATE || Message.Status.SENDING == message.getStatus()) {
            pb_sending_status.setVisibility(View.VISIBLE);
        } else {
            pb_sending_status.setVisibility(View.GONE);
        }

        if (Message.Status.SEND_FAIL == message.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            // The error click is only set while the message is SEND_FAIL, and it passes the
            // long-click event data to onErrorClick.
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
        wdb_talk_msg_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != msgEvent) {
                    msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
                }
                // Returning true consumes the long press, so the viewer does not open as well.
                return true;
            }
        });
        wdb_talk_msg_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer receives the unprefixed image URL, not the file-prefixed string that
                // was loaded.
                reviewImage(messageContent.getImageUrl());
            }
        });
    }
}
