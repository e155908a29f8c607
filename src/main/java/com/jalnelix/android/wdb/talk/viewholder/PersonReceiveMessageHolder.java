/*
 * Displays a received person card: a bold title, a subtitle, an optional talent line, an avatar
 * and a background image, with tap and long-press forwarded to the holder's msgEvent. Its
 * annotation registers it with MessageHolderHelper for received PERSON messages, pairing it with a
 * layout and PersonMsgEvent. The constructor looks up the views once, and bindData refills them
 * for each message as the row is reused.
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
import com.jalnelix.android.wdb.talk.conversation.message.PersonCardMessageContent;
import com.jalnelix.android.wdb.talk.ui.event.PersonMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

@MessageHolderAnnotation(
        layoutResId = R.layout.wdb_talk_chat_card_received_person,
        messageType = MessageType.PERSON,
        send = false,
        event = PersonMsgEvent.class
)
public class PersonReceiveMessageHolder extends CommonMessageHolder {

    TextView tv_person_title;

    TextView tv_person_sub_title;

    TextView tv_person_creatorTalent;

    WdImageView iv_person_bg;

    WdImageView iv_person_icon;

    View wdb_talk_chat_item_view_container;

    /**
     * Looks up child views by id, so the layout must contain all of them. The background's first
     * two corners, in setCornersRadius order, are rounded by 12 dp converted to pixels, and the
     * last two stay square.
     */
    public PersonReceiveMessageHolder(View itemView) {
        super(itemView);
        tv_person_title = itemView.findViewById(R.id.tv_person_title);
        tv_person_sub_title = itemView.findViewById(R.id.tv_person_sub_title);
        tv_person_creatorTalent = itemView.findViewById(R.id.tv_person_creatorTalent);
        iv_person_bg = itemView.findViewById(R.id.iv_person_bg);
        iv_person_icon = itemView.findViewById(R.id.iv_person_icon);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12);
        iv_person_bg.setCornersRadius(radius, radius, 0, 0);
    }


    /**
     * super.bindData runs first for the parts shared by all message rows. When the content is not
     * a PersonCardMessageContent, nothing here is touched and the card views keep what the last
     * bind put in them.
     */
    @Override
    public void bindData(int position, View view, ViewGroup parent, Message message) {
        super.bindData(position, view, parent, message);
        if (message.getMessageContent() instanceof PersonCardMessageContent) {
            PersonCardMessageContent content = (PersonCardMessageContent) message.getMessageContent();
            tv_person_title.setText(content.getTitle());
            FontUtils.changeViewFont(tv_person_title, Typeface.BOLD);
            tv_person_sub_title.setText(content.getSubTitle());
            // A null or empty talent hides the line. Otherwise it is made visible again
            // explicitly, because the reused row may have hidden it for an earlier message.
            if (TextUtils.isEmpty(content.getCreatorTalent())) {
                tv_person_creatorTalent.setVisibility(View.GONE);
            } else {
                tv_person_creatorTalent.setVisibility(View.VISIBLE);
                tv_person_creatorTalent.setText(content.getCreatorTalent());
            }
            iv_person_icon.load(content.getImage());
            // With no background URL, the background is drawn from the avatar image, requested at
            // 188 × 94 dp. The view is cleared first; a null bitmap, or one that arrives after the
            // row is bound to another message, is dropped.
            iv_person_bg.setTag(R.string.wdb_talk_image_view_key, content);
            if (TextUtils.isEmpty(content.getBgImage())) {
                iv_person_bg.clear();
                TalkUtils.loadFrontImg(content.getImage(), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext()
                        , 188), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 94), new TalkUtils.BitmapCallback() {
                    @Override
                    public void callback(Bitmap bitmap) {
                        if (bitmap != null && iv_person_bg.getTag(R.string.wdb_talk_image_view_key) == content) {
                            iv_person_bg.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                iv_person_bg.load(content.getBgImage());
            }

            // Listeners are replaced on every bind so they capture the current message. msgEvent
            // may be null, so each listener checks it.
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
