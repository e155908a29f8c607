/*
 * Binds a received image message. It reads the big-image URL from the content, sizes the image
 * view from TalkUtils.getImageSize and loads that URL. Long-click goes to the inherited msgEvent,
 * and click goes to reviewImage with the content's image URL.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;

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
        .layout.wdb_talk_chat_card_received_image, send = false)
public class ImageReceiveMessageHolder extends CommonMessageHolder {
    WdImageView wdb_talk_msg_image;

    public ImageReceiveMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_image = (WdImageView) itemView.findViewById(R.id.wdb_talk_msg_image);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);
        // The content is cast without a type check, so it must be an ImageMessageContent or the
        // cast throws ClassCastException.
        final ImageMessageContent messageContent = (ImageMessageContent) message.getMessageContent();

        String imageUrl = messageContent.getBigUrl();
        ImageSize imageSize = TalkUtils.getImageSize(imageUrl);
        wdb_talk_msg_image.setAspectRatio(imageSize.ratio);

        // The width and height are written into the view's existing layout params object.
        ViewGroup.LayoutParams layoutParams = wdb_talk_msg_image.getLayoutParams();
        layoutParams.width = imageSize.width;
        layoutParams.height = imageSize.height;

        if (!imageUrl.startsWith("http")) {
            imageUrl = "file://" + imageUrl;
        }

        wdb_talk_msg_image.load(imageUrl);
        wdb_talk_msg_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != msgEvent) {
                    msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
                }
                return true;
            }
        });
        wdb_talk_msg_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets getImageUrl, not the big URL that the thumbnail above loads.
                reviewImage(messageContent.getImageUrl());
            }
        });
    }
}
