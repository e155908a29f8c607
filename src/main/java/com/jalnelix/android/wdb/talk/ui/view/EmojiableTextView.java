/*
 * A text view that turns text passed to setText into a Spannable with emoji and emoticon images
 * before showing it. setText first sets the emoji width from the current text size, then
 * toEmojiSpannable wraps the text and hands it to buildEmojiSpannable. Text made only of known
 * bracketed emoticon keys is drawn by EmoticonDisplayUtil. Other text with emoji content is
 * converted by FaceEmojiHelper, and that result is cached by its string in SpanCacheHolder.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.lib.im.emoji.FaceEmojiHelper;
import com.jalnelix.android.lib.emojicontainer.EmoticonContainerHelper;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.wdb.talk.util.SpanCacheHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiableTextView extends AppCompatTextView {
    public EmojiableTextView(Context context) {
        super(context);
    }

    public EmojiableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiableTextView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 更新表情的宽度
     */
    public void updateEmojiWidth() {
        // The width is the text size times 1.5, truncated to an int; for example, 28px text gives
        // 42.
        FaceEmojiHelper.getInstance().setEmojiWidth(Double.valueOf(getTextSize() * 1.5).intValue());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The width is updated first so that spans built below match this view's current text
        // size.
        updateEmojiWidth();
        super.setText(toEmojiSpannable(text), type);
    }

    protected Spannable toEmojiSpannable(CharSequence text) {
        if (text == null) {
            text = "";
        }

        Spannable spanned = new SpannableString(text);
        try {
            // Any exception is only printed, and the unconverted SpannableString is shown instead.
            spanned = buildEmojiSpannable(spanned);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spanned;
    }

    protected Spannable buildEmojiSpannable(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return SpannableString.valueOf("");
        }
        Spannable spanned = null;
        // The emoticon map is fetched here because isOnlyEmoticons looks keys up in it just below.
        EmoticonContainerHelper.Companion.getInstance().fetchEmoticonMap(getContext());

        if (!isOnlyEmoticons(text.toString())) {
            if (FaceEmojiHelper.getInstance().isEmojiContent(getContext(), text)
                    || EmoticonDisplayUtil.Companion.hasEmojiContent(getContext(), text)) {
                Spannable spannable = null;
                // The cache is keyed by the plain string, so texts with the same characters but
                // different spans get the same cached result. A cached entry that is not a
                // Spannable is rebuilt and overwritten.
                Object cached = SpanCacheHolder.SpanCache.getInstance().get(text.toString());
                if (cached instanceof Spannable) {
                    spannable = (Spannable) cached;
                }
                if (spannable == null) {
                    spannable = FaceEmojiHelper.getInstance().getEmojiContent(getContext(), text);
                    SpanCacheHolder.SpanCache.getInstance().put(text.toString(), spannable);
                }
                spanned = spannable;
            } else {
                spanned = new SpannableString(text);
            }
        } else {
            // The emoticon size uses the same 1.5 times text size factor as updateEmojiWidth.
            spanned = EmoticonDisplayUtil.Companion.getEmoticonContent(getContext(), text, 0, true, Double.valueOf(getTextSize() * 1.5).intValue());
        }

        return spanned;

    }

    /**
     * Counts the regex matches whose key maps to a non-empty emoticon resource; unknown keys are
     * skipped, and empty text returns 0.
     */
    protected int countEmoticons(Context context, CharSequence text) {
        //数据不为空才搜索一遍
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        int count = 0;
        EmoticonContainerHelper.Companion.getInstance().fetchEmoticonMap(context);

        String regex = "\\[\\u2006[^\\]]+\\u2006\\]";
        Pattern patten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = patten.matcher(text);
        while (matcher.find()) {
            EmoticonContainerHelper.Companion.getInstance().fetchEmoticonMap(context);
            String emoticonKey = matcher.group();
            String emoticonVal = EmoticonContainerHelper.Companion.getInstance().getEmoticonRes(emoticonKey);
            if (!TextUtils.isEmpty(emoticonVal)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true only when the known keys, joined in order, rebuild the whole content. Any other
     * character, including a space or an unknown key, makes it false. For example, two adjacent
     * known keys give true, while "hi" before one key gives false; empty content gives false.
     */
    protected boolean isOnlyEmoticons(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String regex = "\\[\\u2006[^\\]]+\\u2006\\]";
        Pattern patten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = patten.matcher(content);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            String emoticonKey = matcher.group();
            String emoticonVal = EmoticonContainerHelper.Companion.getInstance().getEmoticonRes(emoticonKey);
            if (!TextUtils.isEmpty(emoticonVal)) {
                builder.append(emoticonKey);
            }
        }
        return content.equals(builder.toString());
    }
}
