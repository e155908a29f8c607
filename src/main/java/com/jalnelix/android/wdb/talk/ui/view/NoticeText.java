/*
 * A text view that cuts long text to trimLines lines and ends it with "... " and a coloured
 * clickable label. setText and setTrimLength store the source text, reset trimLineEnd and queue a
 * one-shot global layout listener. After layout, calculateTrimLineEnd records where the last kept
 * line ends, and refreshText sets the text again through trimIfNeeded. On API 23 and up, the cut
 * is found by measuring characters back from that point until they are wider than the suffix;
 * older versions subtract a fixed character count. On each refresh, the VisibilityListener is told
 * whether the text was trimmed.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.talk.R;

public class NoticeText extends AppCompatTextView {
    private TextView.BufferType bufferType;
    /**
     * The untrimmed text; every trimmed version is cut from this text, never from the displayed
     * one.
     */
    private CharSequence sourceText;
    /**
     * Used only below API 23, when the fixed subtraction in buildTrimmedText would give a negative
     * index.
     */
    private int trimLength;
    VisibilityListener visibilityListener;

    private CharSequence trimCollapsedText = "  查看全部";
    private int trimLines = 3;
    private int clickableColor;
    private ClickableColorSpan clickableSpan;
    /**
     * Character index where the last kept line ends. It is -1 when the text has fewer lines, and 0
     * until the layout after the text or trim length was last set, which disables trimming.
     */
    private int trimLineEnd;
    private boolean layoutListenerAdded;

    public NoticeText(Context context) {
        this(context, null);
    }

    public NoticeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickableColor = context.getResources().getColor(R.color.wdb_talk_bg_white);
        clickableSpan = new ClickableColorSpan();

        registerLayoutListener();
        // At this point sourceText is null, so trimIfNeeded returns before it touches getLayout.
        refreshText();
    }

    private void refreshText() {
        super.setText(getDisplayableText(), bufferType);
        // LinkMovementMethod is needed for the ClickableSpan to get touches, and the transparent
        // highlight stops a tint showing on press.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    private CharSequence getDisplayableText() {
        return trimIfNeeded(sourceText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        sourceText = text;
        bufferType = type;
        // Resetting to 0 shows the full text until the next layout computes the index from the
        // untrimmed text.
        trimLineEnd = 0;
        refreshText();
        registerLayoutListener();
    }

    private CharSequence trimIfNeeded(CharSequence originalText) {
        // The order of checks matters. getLayout() can be null before the first layout, and
        // trimLineEnd stays 0 until then, so the second check returns first. Text that fits in
        // trimLines lines, including exactly trimLines lines, is not trimmed.
        if (originalText == null || trimLineEnd <= 0 || getLayout().getLineCount() <= trimLines) {
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
            return originalText;
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
        return buildTrimmedText();
    }

    private CharSequence buildTrimmedText() {
        final int adjustedEndIndex;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            adjustedEndIndex = getTrimEndIndex();
        } else {
            // Removes 4 characters for "... ", the label length, and 1 more. With the default
            // six-character label, 11 characters are removed, so a trimLineEnd of 120 cuts at 109.
            adjustedEndIndex = trimLineEnd - (4 + trimCollapsedText.length() + 1);
            if (adjustedEndIndex < 0){
                // With the default trimLength of 0, this keeps only the first character.
                int overflowTrimLength = trimLength + 1;
                return applyClickSpan(new SpannableStringBuilder(sourceText, 0, overflowTrimLength)
                        .append("... ")
                        .append(trimCollapsedText), trimCollapsedText);
            }
        }

        return applyClickSpan(new SpannableStringBuilder(sourceText, 0, adjustedEndIndex)
                .append("... ")
                .append(trimCollapsedText), trimCollapsedText);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private int getTrimEndIndex() {
        float endWidth = getEndWidth();
        char[] chars = sourceText.subSequence(0, trimLineEnd).toString().toCharArray();

        StringBuilder builder = new StringBuilder();
        int trimIndex = 0;
        StaticLayout staticLayout;
        for (int i=chars.length; --i >=0;) {
            builder.append(chars[i]);
            // The available width is the view width minus the left and right padding.
            staticLayout = StaticLayout.Builder.obtain(builder, 0, builder.toString().length(), getPaint(), getWidth() - getPaddingLeft() - getPaddingRight()).build();
            float width = staticLayout.getLineWidth(0);
            if (width > endWidth) {
                trimIndex = chars.length - i;
                break;
            }
        }

        return trimLineEnd - trimIndex;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private float getEndWidth() {
        StringBuilder builder = new StringBuilder();
        builder.append("... ").append(trimCollapsedText);
        StaticLayout staticLayout = StaticLayout.Builder.obtain(builder, 0, builder.toString().length(), getPaint(), getWidth() - getPaddingLeft() - getPaddingRight()).build();
        // Only the first line's width is returned, so a suffix that wraps is measured by its first
        // line.
        return staticLayout.getLineWidth(0);
    }

    /**
     * 对 文字 进行 click span 处理
     */
    private CharSequence applyClickSpan(SpannableStringBuilder spannableStringBuilder, CharSequence charSequence) {
        // The span covers only the label at the end, not the "... " before it.
        final int start = spannableStringBuilder.length() - charSequence.length();
        final int end = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimLineEnd = 0;
        refreshText();
        registerLayoutListener();
    }


    public void setColorClickableText(int color) {
        // This only stores the colour, which ClickableColorSpan reads when it is drawn; no refresh
        // is requested here.
        clickableColor = color;
    }


    public void setTrimCollapsedText(CharSequence collapsedText) {
        // No refresh is done here; the new label is used, and measured for the cut, on the next
        // refreshText.
        trimCollapsedText = collapsedText;
    }

    public void setTrimLines(int trimLines) {
        // trimLineEnd is not recomputed here, so the new count takes effect only after the next
        // setText or setTrimLength layout.
        this.trimLines = trimLines;
    }

    //region utils methods

    /**
     * 为 TextView 注册 layout listener 用以获取最后一行字符的 索引
     */
    private void registerLayoutListener() {
        // The listener removes itself on the next layout, so trimLineEnd is computed once for each
        // setText or setTrimLength, from the layout of the untrimmed text; at most one is waiting.
        // setTrimLines changes reuse that index.
        if (layoutListenerAdded) {
            return;
        }
        layoutListenerAdded = true;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The flag is cleared so that a later setText or setTrimLength can queue a new
                // listener.
                layoutListenerAdded = false;
                ViewTreeObserver obs = getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    obs.removeGlobalOnLayoutListener(this);
                }

                calculateTrimLineEnd();
                // refreshText causes another layout, but this listener is already removed, so it
                // does not run again.
                refreshText();
            }
        });
    }

    /**
     * For example, with trimLines 3 and lines ending at 30, 62 and 95, trimLineEnd becomes 95. A
     * trimLines of 0 keeps the end of the first line. Fewer lines than trimLines, or a negative
     * trimLines, gives -1. If an exception is thrown, the previous value is kept.
     */
    private void calculateTrimLineEnd() {
        try {
            if (trimLines == 0) {
                trimLineEnd = getLayout().getLineEnd(0);
            } else if (trimLines > 0 && getLineCount() >= trimLines) {
                trimLineEnd = getLayout().getLineEnd(trimLines - 1);
            } else {
                trimLineEnd = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public interface VisibilityListener{
        void onVisibilityChanged(boolean visible);
    }


    /**
     * updateDrawState does not call super, so the label gets clickableColor with no underline, and
     * onClick does nothing.
     */
    private class ClickableColorSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(clickableColor);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
