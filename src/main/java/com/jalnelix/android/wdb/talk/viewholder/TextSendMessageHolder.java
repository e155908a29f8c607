/*
 * Binds a sent text message row. After CommonMessageHolder's binding, it sets the sending spinner
 * and the failure icon from the message status. It then picks a layout by subtype. Subtype 1 hides
 * the normal bubble and shows a group notice container whose text width is the screen width minus
 * 150 dp. Any other subtype shows the plain text bubble. Long presses on either text view and taps
 * on the failure icon go to msgEvent from the parent class, each with long-click event data built
 * from the same message.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.TextMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.ConversationTextView;
import com.jalnelix.android.wdb.talk.util.TalkUtils;

/**
 * Declares this holder for TEXT messages in the send direction, with the sent-text layout and
 * TextMsgEvent.
 */
@MessageHolderAnnotation(messageType = MessageType.TEXT, send = true, layoutResId = R.layout.wdb_talk_chat_card_sent_text, event = TextMsgEvent.class)
public class TextSendMessageHolder extends CommonMessageHolder {

    ConversationTextView wdb_talk_msg_content;
    ImageView wdb_talk_fail_status;
    ProgressBar wdb_talk_sending_status;

    /**
     * Used only for subtype 1 messages, in place of wdb_talk_msg_content.
     */
    ConversationTextView group_notice_msg_content;
    View group_notice_container;
    public TextSendMessageHolder(View view) {
        super(view);
        wdb_talk_msg_content = view.findViewById(R.id.wdb_talk_msg_content);
        wdb_talk_fail_status = view.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = view.findViewById(R.id.wdb_talk_sending_status);

        group_notice_msg_content = view.findViewById(R.id.group_notice_msg_content);
        group_notice_container = view.findViewById(R.id.group_notice_container);

    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message item) {
        super.bindData(position, convertView, parent, item);

            // Status 0 or 1 shows the spinner only after 200 ms, and the runnable checks again. A
            // send that leaves these statuses within the window never shows it, nor does a row
            // recycled for another message (the tag) in the meantime.
            wdb_talk_sending_status.setTag(item);
            if (item.getStatus() == Message.Status.CREATE || Message.Status.SENDING == item.getStatus()) {
                TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wdb_talk_sending_status.getTag() == item && (item.getStatus() == Message.Status.CREATE || Message.Status.SENDING == item.getStatus())) {
                            wdb_talk_sending_status.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
            } else {
                // Any other status hides the spinner at once, which also clears one left visible
                // by the row's previous message.
                wdb_talk_sending_status.setVisibility(View.GONE);
            }
            // SEND_FAIL shows the failure icon, and a tap on it passes long-click event data to
            // onErrorClick; other statuses hide the icon, so it takes no taps.
            if (Message.Status.SEND_FAIL == item.getStatus()) {
                wdb_talk_fail_status.setVisibility(View.VISIBLE);
                wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msgEvent != null) {
                            msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(item));
                        }
                    }
                });
            } else {
                wdb_talk_fail_status.setVisibility(View.GONE);
            }

            if (item.getMessageSubType() == 1) {
                wdb_talk_msg_content.setVisibility(View.GONE);
                group_notice_container.setVisibility(View.VISIBLE);
                // If dip2px turns 150 dp into 450 px on a 1080 px screen, the notice text is 1080
                // - 450 = 630 px wide.
                int width = AppUtil.getScreenWidth(AppUtil.getAppContext())
                        - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 150);
                // New params are built on each bind, replacing any set earlier, with a fixed width
                // and a wrapped height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        width, ViewGroup.LayoutParams.WRAP_CONTENT);
                group_notice_msg_content.setLayoutParams(layoutParams);
                group_notice_msg_content.setText(item.getMessageData());
                group_notice_msg_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (msgEvent != null) {
                            msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(item));
                        }
                        // Returning false leaves the long press unconsumed, so the view may still
                        // run its own long-press handling after the event.
                        return false;
                    }
                });
            } else {
                // Both branches set the visibility of both views, so a recycled row that changes
                // subtype shows only the matching one.
                wdb_talk_msg_content.setVisibility(View.VISIBLE);
                group_notice_container.setVisibility(View.GONE);
                wdb_talk_msg_content.setText(item.getMessageData());
                wdb_talk_msg_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (msgEvent != null) {
                            msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(item));
                        }
                        // This long press is not consumed either, the same as the notice text.
                        return false;
                    }
                });

            }


    }
}
