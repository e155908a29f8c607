/*
 * Displays a sent person card like the received one, plus delivery state: a spinner while the
 * message is being created or sent, and a failure icon after a failed send. Its annotation
 * registers it with MessageHolderHelper for sent PERSON messages, with PersonMsgEvent as the
 * handler. bindData sets the status views first, for any content, and then fills the card only for
 * PersonCardMessageContent. Taps, long presses and failure-icon taps all go to the inherited
 * msgEvent.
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
import com.jalnelix.android.wdb.talk.conversation.message.PersonCardMessageContent;
import com.jalnelix.android.wdb.talk.ui.event.PersonMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

@MessageHolderAnnotation(
        layoutResId = R.layout.wdb_talk_chat_card_sent_person,
        messageType = MessageType.PERSON,
        send = true,
        event = PersonMsgEvent.class
)
public class PersonSendMessageHolder extends CommonMessageHolder {

    TextView tv_person_title;

    TextView tv_person_sub_title;

    TextView tv_person_creatorTalent;

    WdImageView iv_person_bg;

    WdImageView iv_person_icon;

    ImageView wdb_talk_fail_status;

    ProgressBar wdb_talk_sending_status;

    View wdb_talk_chat_item_view_container;

    /**
     * Finds every child view by id, so the sent layout must also hold both status views. The
     * background's first two corners are rounded by 12 dp converted to pixels, and the other two
     * stay square.
     */
    public PersonSendMessageHolder(View itemView) {
        super(itemView);
        tv_person_title = itemView.findViewById(R.id.tv_person_title);
        tv_person_sub_title = itemView.findViewById(R.id.tv_person_sub_title);
        tv_person_creatorTalent = itemView.findViewById(R.id.tv_person_creatorTalent);
        iv_person_bg = itemView.findViewById(R.id.iv_person_bg);
        iv_person_icon = itemView.findViewById(R.id.iv_person_icon);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = itemView.findViewById(R.id.wdb_talk_sending_status);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12);
        iv_person_bg.setCornersRadius(radius, radius, 0, 0);
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, Message message) {
        // Status handling comes before the content check, so the spinner and failure icon follow
        // the message's status even for content of another kind.
        super.bindData(position, view, parent, message);

        // For status 0 or 1, the spinner is shown only after 200 ms. The runnable re-reads this
        // message's status when it fires, so a message that changes status within that window
        // never shows it, nor does a row recycled for another message (the tag) in the meantime.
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
            // Any other status hides the spinner at once, with no delay.
            wdb_talk_sending_status.setVisibility(View.GONE);
        }
        // Only SEND_FAIL shows the failure icon. Its tap reports an error click carrying the same
        // data a long press builds, and in other statuses the icon is hidden.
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
        // Non-person content leaves the card views as the last bind left them.
        if (message.getMessageContent() instanceof PersonCardMessageContent) {
            PersonCardMessageContent content = (PersonCardMessageContent) message.getMessageContent();
            tv_person_title.setText(content.getTitle());
            FontUtils.changeViewFont(tv_person_title, Typeface.BOLD);
            tv_person_sub_title.setText(content.getSubTitle());
            // Hidden for a null or empty talent and made visible again otherwise, since a reused
            // row may have hidden it.
            if (TextUtils.isEmpty(content.getCreatorTalent())) {
                tv_person_creatorTalent.setVisibility(View.GONE);
            } else {
                tv_person_creatorTalent.setVisibility(View.VISIBLE);
                tv_person_creatorTalent.setText(content.getCreatorTalent());
            }
            iv_person_icon.load(content.getImage());
            // Without a background URL, the avatar is fetched again at 188 × 94 dp, and any
            // non-null bitmap it returns becomes the background.
            if (TextUtils.isEmpty(content.getBgImage())) {
                TalkUtils.loadFrontImg(content.getImage(), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext()
                        , 188), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 94), new TalkUtils.BitmapCallback() {
                    @Override
                    public void callback(Bitmap bitmap) {
                        if (bitmap != null) {
                            iv_person_bg.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                iv_person_bg.load(content.getBgImage());
            }
            // Listeners are set on every bind so they close over the current message. A null
            // msgEvent makes taps do nothing.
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
