/*
 * Binds a system message row. With no jump URL, the main line shows the message body. With a jump
 * URL, it shows the message data, a space and a colored, clickable link text. A second line
 * appears only for subtype 1000 with a non-empty groupIntroduction detail. A timestamp header
 * appears when mIMessageListener.isShowTime allows it for this position. All binding past the
 * parent call happens only when the content is a SystemMessageContent. The nested UrlClick span
 * holds the URL and color and opens the URL on tap.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.conversation.message.SystemMessageContent;
import com.jalnelix.android.wdb.talk.ui.event.TextMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.ConversationTextView;
import com.jalnelix.android.wdb.talk.util.TimeFormatter;

/**
 * Declares this holder for SYSTEM messages with TextMsgEvent; unlike the sent holders, it gives no
 * send flag.
 */
@MessageHolderAnnotation(messageType = MessageType.SYSTEM, layoutResId = R.layout.wdb_talk_chat_card_system_message, event = TextMsgEvent.class)
public class SystemMessageHolder extends BaseMessageHolder<Message> {

    ConversationTextView tv_message_content;
    ConversationTextView tv_message_content_sub;
    RelativeLayout rl_chat_item_top_container;
    TextView tv_timestamp;

    public SystemMessageHolder(View view) {
        super(view);
        tv_message_content = view.findViewById(R.id.tv_message_content);
        tv_message_content_sub = view.findViewById(R.id.tv_message_content_sub);
        rl_chat_item_top_container = view.findViewById(R.id.rl_chat_item_top_container);
        tv_timestamp = view.findViewById(R.id.tv_timestamp);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);
        if (message.getMessageContent() instanceof SystemMessageContent) {
            SystemMessageContent systemMessageContent = (SystemMessageContent) message.getMessageContent();
            // The two branches read different text: getMessageBody when there is no jump URL,
            // getMessageData when there is one.
            if (TextUtils.isEmpty(systemMessageContent.getJumpUrl())) {
                tv_message_content.setText(message.getMessageContent().getMessageBody());
            } else {
                // The link case builds its text with append calls, so the view is cleared first;
                // otherwise each bind would add to the previous text.
                tv_message_content.setText("");
                SpannableString spannableString = new SpannableString(systemMessageContent.getLinkUrlText());
                // The span runs from 0 to the link text's length, so the whole link text is
                // tappable; the color is resolved with the row view's context.
                spannableString.setSpan(new UrlClick(systemMessageContent.getJumpUrl(),systemMessageContent.getColor(convertView.getContext())), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_message_content.append(message.getMessageData());
                tv_message_content.append(" ");
                tv_message_content.append(spannableString);
                // Without LinkMovementMethod the ClickableSpan is drawn but never receives taps.
                tv_message_content.setMovementMethod(LinkMovementMethod.getInstance());
            }
            
            int messageSubType = message.getMessageSubType();
            Object groupIntroductionObj = message.getMessageContent().getDetail("groupIntroduction");
            // The detail may be absent, so toString is called only on a non-null value.
            String groupIntroduction = groupIntroductionObj == null ? null : groupIntroductionObj.toString();
            // For example, subtype 1000 with a non-empty introduction shows the sub line as a
            // fixed label followed by the text; subtype 1000 with a null or empty introduction, or
            // any other subtype, hides it.
            if (messageSubType == 1000 && !TextUtils.isEmpty(groupIntroduction)) {
                tv_message_content_sub.setVisibility(View.VISIBLE);
                // The sub line is cleared before appending, so a recycled row does not stack the
                // label twice.
                tv_message_content_sub.setText("");
                tv_message_content_sub.append("群简介:");
                tv_message_content_sub.append(groupIntroduction);
            } else {
                tv_message_content_sub.setVisibility(View.GONE);
            }
            // mIMessageListener comes from the base class and decides per position; the header
            // text is relative to the current clock at bind time.
            if (mIMessageListener.isShowTime(position, message.getTimestamp())) {
                tv_timestamp.setText(TimeFormatter.formatRelativeTime(System.currentTimeMillis(), message.getTimestamp()));
                rl_chat_item_top_container.setVisibility(View.VISIBLE);
            } else {
                rl_chat_item_top_container.setVisibility(View.GONE);
            }
        }
    }


    /**
     * This span opens its URL through Nav and draws in the given color without an
     * underline.
     */
    static class UrlClick extends ClickableSpan
    {
        private String url;
        private int color;

        UrlClick(String url, int color){
            this.url = url;
            this.color = color;
        }
        @Override
        public void onClick(View widget) {
            // Navigation starts from the application context, not from the tapped widget's
            // context.
            Nav.from(AppUtil.getAppContext())
                    .toUri(url);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the standard link color and underline; the two lines after it override
            // both.
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
