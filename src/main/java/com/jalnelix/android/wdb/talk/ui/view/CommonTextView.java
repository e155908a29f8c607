/*
 * A text view that turns URLs in its text into clickable links before the parent EmojiableTextView
 * does its emoji conversion. Its toEmojiSpannable override turns on LinkMovementMethod so the
 * spans receive taps. It then runs TextLinkifier.linkify with a factory that builds coloured link
 * spans and passes the result up for emoji handling.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.talk.util.TextLinkifier;

class CommonTextView extends EmojiableTextView {

    private Drawable backgroundDrawable;

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Spannable toEmojiSpannable(CharSequence originalText) {
        // Only the first background seen is cached, and later calls keep that first drawable.
        if (backgroundDrawable == null) {
            backgroundDrawable = getBackground();
        }
        // Without LinkMovementMethod, the ClickableSpans would be drawn but would not react to
        // taps.
        this.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder msgBuilder = new SpannableStringBuilder();
        String tag = "网页链接";
        TextLinkifier.LinkSpanFactory mLinkifyHandler = new TextLinkifier.LinkSpanFactory() {

            @Override
            public ClickableSpan createDefaultSpan() {
                // No default span is supplied, since this returns null.
                return null;
            }

            @Override
            public ClickableSpan createSpan(String url) {
                // Every detected URL becomes a TextLinkifier.LinkSpan drawn in #4A90E2.
                return new TextLinkifier.LinkSpan(url, Color.parseColor("#4A90E2"));
            }
        };
        msgBuilder.append(TextLinkifier.linkify(originalText, tag,
                mLinkifyHandler
        ));
        return super.toEmojiSpannable(msgBuilder);
    }


}
