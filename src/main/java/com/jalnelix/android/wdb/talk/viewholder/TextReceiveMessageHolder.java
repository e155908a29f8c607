/*
 * Binds a received text message into one of two places: sub type 1 goes to a group notice
 * container whose text width is fixed from the screen width, and any other sub type goes to the
 * normal bubble. Both paths attach a long-click listener that passes the view and the data from
 * buildLongClickEventData to the inherited msgEvent, if one is set. When the inherited message
 * listener asks for it at this position, the bubble's background is swapped for the highlight
 * drawable and its alpha is pulsed, then the saved background is put back.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.TextMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.ConversationTextView;

/**
 * The annotation ties received TEXT messages to the received text layout and TextMsgEvent.
 */
@MessageHolderAnnotation(messageType = MessageType.TEXT, send = false, layoutResId = R.layout.wdb_talk_chat_card_received_text, event = TextMsgEvent.class)
public class TextReceiveMessageHolder extends CommonMessageHolder {

    /**
     * Found once in the constructor and reused for every message this holder is bound to.
     */
    ConversationTextView wdb_talk_msg_content;

    ConversationTextView group_notice_msg_content;
    View group_notice_container;

    public TextReceiveMessageHolder(View view) {
        super(view);
        wdb_talk_msg_content = view.findViewById(R.id.wdb_talk_msg_content);

        group_notice_msg_content = view.findViewById(R.id.group_notice_msg_content);
        group_notice_container = view.findViewById(R.id.group_notice_container);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message item) {
        super.bindData(position, convertView, parent, item);

        // Sub type 1 renders inside the group notice container, and every other sub type uses
        // the normal bubble. Exactly one of the two is visible.
        if (item.getMessageSubType() == 1) {
            wdb_talk_msg_content.setVisibility(View.GONE);
            group_notice_container.setVisibility(View.VISIBLE);
            // The width is the screen width less dip2px of 150: on a 1080 px screen where that
            // call gives 450, the notice text is 630 px wide and wraps its height.
            int width = AppUtil.getScreenWidth(AppUtil.getAppContext())
                    - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 150);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width, ViewGroup.LayoutParams.WRAP_CONTENT);
            group_notice_msg_content.setLayoutParams(layoutParams);
            group_notice_msg_content.setText(item.getMessageData());
            // The listener is replaced on each bind and captures the final item, so a long click
            // reports the message shown now rather than an earlier one.
            group_notice_msg_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(item));
                    }
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        } else {
            // Both branches set both visibilities, so a holder bound again after a message of the
            // other sub type does not keep the old view showing.
            wdb_talk_msg_content.setVisibility(View.VISIBLE);
            group_notice_container.setVisibility(View.GONE);
            wdb_talk_msg_content.setText(item.getMessageData());
            wdb_talk_msg_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(item));
                    }
                    return false;
                }
            });
        }

        // @ 跳转到这条消息时高亮闪动一次，结束后恢复原背景
        if (mIMessageListener != null && mIMessageListener.isShowAnimator(position)) {
            // Captured before the highlight drawable is set so that the listener can restore it;
            // without this, the highlight background would stay after the pulse.
            final Drawable background = wdb_talk_msg_content.getBackground();
            wdb_talk_msg_content.setBackgroundResource(R.drawable.wdb_talk_chat_msg_item_receive_hight_selector);
            // Alpha goes from 1 to 0.4 and back over 1000 ms, reaching its lowest point at about
            // 500 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(wdb_talk_msg_content, "alpha", 1f, 0.4f, 1f);
            animator.setDuration(1000);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(final Animator animator) {
                    // A cancelled animator also calls onAnimationEnd, so the same drawable is set twice.
                    wdb_talk_msg_content.setBackground(background);
                }

                @Override
                public void onAnimationEnd(final Animator animator) {
                    wdb_talk_msg_content.setBackground(background);
                }

                @Override
                public void onAnimationRepeat(final Animator animator) {
                }

                @Override
                public void onAnimationStart(final Animator animator) {
                }
            });
            animator.start();
        }
    }
}
