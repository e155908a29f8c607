package com.jalnelix.android.lib.emojicontainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jalnelix.android.lib.emojicontainer.EmoticonContainerHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform emoticon display utility (a Kotlin library, not served by any
 * registry; Java reaches it through Companion): finds the known emoticon tags in a text and draws
 * those whose image is a local file as image spans. Tags whose image is remote stay as text.
 */
public final class EmoticonDisplayUtil {
    public static final Companion Companion = new Companion();
    private static final Pattern TAG = Pattern.compile("\\[\\u2006[^\\]]+\\u2006\\]");

    private EmoticonDisplayUtil() {
    }

    public static final class Companion {
        private Companion() {
        }

        /** True when the text holds at least one known emoticon tag. */
        public boolean hasEmojiContent(Context context, CharSequence text) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            EmoticonContainerHelper helper = EmoticonContainerHelper.Companion.getInstance();
            helper.fetchEmoticonMap(context);
            Matcher matcher = TAG.matcher(text);
            while (matcher.find()) {
                if (!TextUtils.isEmpty(helper.getEmoticonRes(matcher.group()))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The text with the known tags found from index start on drawn as images; with fitSize
         * each image is drawn sizePx square, else at its own size.
         */
        public Spannable getEmoticonContent(Context context, CharSequence text, int start, boolean fitSize, int sizePx) {
            SpannableString spannable = new SpannableString(text == null ? "" : text);
            EmoticonContainerHelper helper = EmoticonContainerHelper.Companion.getInstance();
            helper.fetchEmoticonMap(context);
            Matcher matcher = TAG.matcher(spannable);
            int from = Math.max(0, Math.min(start, spannable.length()));
            while (matcher.find(from)) {
                from = matcher.end();
                Bitmap bitmap = localImage(helper.getEmoticonRes(matcher.group()));
                if (bitmap == null) {
                    continue;
                }
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                if (fitSize) {
                    drawable.setBounds(0, 0, sizePx, sizePx);
                } else {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        private static Bitmap localImage(String res) {
            if (TextUtils.isEmpty(res) || res.startsWith("http://") || res.startsWith("https://")) {
                return null;
            }
            return BitmapFactory.decodeFile(res.startsWith("file://") ? res.substring("file://".length()) : res);
        }
    }
}
