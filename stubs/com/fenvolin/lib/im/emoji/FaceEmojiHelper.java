package com.fenvolin.lib.im.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import com.fenvolin.lib.im.emoji.bean.FaceItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside IM emoji library's text helper (not served by any registry): in text,
 * each "[key]" of a known emoji (see {@link FaceManager}) is shown as that emoji by a span; the
 * text itself keeps "[key]".
 */
public class FaceEmojiHelper {
    private static final Pattern FACE_TEXT = Pattern.compile("\\[([^\\[\\]]+)\\]");
    private static final FaceEmojiHelper INSTANCE = new FaceEmojiHelper();

    private int emojiWidth;

    public static FaceEmojiHelper getInstance() {
        return INSTANCE;
    }

    /** The width, in px, emoji spans made from now on are drawn at (0: the text's own size). */
    public void setEmojiWidth(int width) {
        emojiWidth = width;
    }

    /** Whether the text holds at least one "[key]" of a known emoji. */
    public boolean isEmojiContent(Context context, CharSequence text) {
        if (text == null) {
            return false;
        }
        Matcher matcher = FACE_TEXT.matcher(text);
        while (matcher.find()) {
            if (FaceManager.emojiOf(matcher.group(1)) != null) {
                return true;
            }
        }
        return false;
    }

    /** A copy of the text with every "[key]" of a known emoji shown as the emoji. */
    public Spannable getEmojiContent(Context context, CharSequence text) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        Matcher matcher = FACE_TEXT.matcher(result);
        while (matcher.find()) {
            String emoji = FaceManager.emojiOf(matcher.group(1));
            if (emoji != null) {
                result.setSpan(new EmojiSpan(emoji, emojiWidth), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /** The face's text form "[key]", shown as the emoji, to insert into an input. */
    public SpannableString addFace(Context context, FaceItem item) {
        SpannableString result = new SpannableString("[" + item.key + "]");
        String emoji = FaceManager.emojiOf(item.key);
        if (emoji != null) {
            result.setSpan(new EmojiSpan(emoji, emojiWidth), 0, result.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /** Draws an emoji in place of the text it covers. */
    private static final class EmojiSpan extends ReplacementSpan {
        private final String emoji;
        private final int width;

        EmojiSpan(String emoji, int width) {
            this.emoji = emoji;
            this.width = width;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint sized = sized(paint);
            if (fm != null) {
                sized.getFontMetricsInt(fm);
            }
            return Math.round(sized.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, sized(paint));
        }

        private Paint sized(Paint paint) {
            Paint sized = new Paint(paint);
            if (width > 0) {
                // An emoji glyph is about 1.2 times its text size wide.
                sized.setTextSize(width / 1.2f);
            }
            return sized;
        }
    }
}
