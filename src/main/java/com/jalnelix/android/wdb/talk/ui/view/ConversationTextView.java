/*
 * Text view for chat bubbles that turns links into blue clickable spans and renders emoji and
 * emoticons. Built spans are cached in a shared SpanCache keyed by the content string. Messages
 * made only of emoticons are drawn larger. Three or fewer such emoticons are drawn at three times
 * the text size and the bubble background is removed. The original background is kept so it can be
 * put back later.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;

import com.fenvolin.lib.im.emoji.FaceEmojiHelper;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.wdb.talk.util.SpanCacheHolder;
import com.jalnelix.android.wdb.talk.util.TextLinkifier;

public class ConversationTextView extends EmojiableTextView {

    /**
     * The background the view had on the first toEmojiSpannable call, saved before
     * buildEmojiSpannable may clear it. When the view is reused for a longer message, it is
     * restored from here.
     */
    private Drawable defaultBackground;

    public ConversationTextView(Context context) {
        super(context);
    }

    public ConversationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Spannable toEmojiSpannable(CharSequence text) {
        if (defaultBackground == null) {
            defaultBackground = getBackground();
        }
        // LinkMovementMethod is what lets the ClickableSpans added below receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence linkedText = TextLinkifier.linkify(text, "网页链接", new TextLinkifier.LinkSpanFactory() {
            @Override
            public ClickableSpan createSpan(String linkName) {
                return new TextLinkifier.LinkSpan(linkName, Color.parseColor("#4A90E2"));
            }

            @Override
            public ClickableSpan createDefaultSpan() {
                return null;
            }
        });
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(linkedText);
        return super.toEmojiSpannable(builder);
    }

    /**
     * Empty content gives an empty spannable. Text that is not purely emoticons gets emoji spans
     * only if it contains any, and keeps its bubble. Pure emoticons are scaled up, and three or
     * fewer lose the bubble.
     */
    @Override
    public Spannable buildEmojiSpannable(CharSequence content) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableString("");
        }
        Spannable spannable = null;
        int characterCount = countEmoticons(getContext(), content);
        boolean onlyEmotions = isOnlyEmoticons(content.toString());
        if (!onlyEmotions) {
            if (FaceEmojiHelper.getInstance().isEmojiContent(getContext(), content) || EmoticonDisplayUtil.Companion.hasEmojiContent(getContext(), content)) {
                // The cache key is only the content string, so a given text reuses its first built
                // span without rebuilding.
                Object cached = SpanCacheHolder.SpanCache.getInstance().get(content.toString());
                if (cached != null && cached instanceof Spannable) {
                    spannable = (Spannable) cached;
                }
                if (spannable == null) {
                    spannable = FaceEmojiHelper.getInstance().getEmojiContent(getContext(), content);
                    SpanCacheHolder.SpanCache.getInstance().put(content.toString(), spannable);
                }
            } else {
                spannable = new SpannableString(content);
            }

            if (getBackground() == null) {
                setBackground(defaultBackground);
            }
        } else {
            Object cached = SpanCacheHolder.SpanCache.getInstance().get(content.toString());
            if (cached != null && cached instanceof Spannable) {
                spannable = (Spannable) cached;
            }
            // For example, at a 40px text size, four or more emoticons render at 60px (1.5x) with
            // the bubble. Up to three render at 120px (3x) with no background.
            if (characterCount > 3 || !isOnlyEmoticons(content.toString())) {
                if (spannable == null) {
                    spannable = EmoticonDisplayUtil.Companion.getEmoticonContent(getContext(), content, 0, true, Double.valueOf(this.getTextSize() * 1.5).intValue());
                    SpanCacheHolder.SpanCache.getInstance().put(content.toString(), spannable);
                }
                if (getBackground() == null) {
                    setBackground(defaultBackground);
                }
            } else {
                // 少量纯表情时放大显示且去掉气泡背景
                if (spannable == null) {
                    spannable = EmoticonDisplayUtil.Companion.getEmoticonContent(getContext(), content, 0, true, Double.valueOf(this.getTextSize() * 3).intValue());
                    SpanCacheHolder.SpanCache.getInstance().put(content.toString(), spannable);
                }
                setBackground(null);
            }
        }
        return spannable;
    }

}
