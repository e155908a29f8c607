/*
 * Adds system window insets to a view's padding so its content clears the system bars under a
 * translucent window. forView captures the current padding as a base, then installs an insets
 * listener and asks for an insets pass at once or, if the view is not attached yet, when it
 * attaches. Each pass sets padding from the captured base plus the current inset, so repeated
 * passes replace the padding rather than stack. When the view has a fixed positive height, that
 * height is grown by the inset once, tracked in appliedFlags.
 */
package com.jalnelix.android.wdb.talk.notify;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Auto apply WindowInsets for padding when work with Translucent window.
 *
 * <pre>
 * <code>
 * InsetsPaddingHelper.forView(view);
 * </code>
 * </pre>
 *
 * Flag bits: 1 = top inset, 2 = bottom inset.
 */
public class InsetsPaddingHelper {

    public static InsetsPaddingHelper forView(View view) {
        return new InsetsPaddingHelper(view)
                .capturePadding()
                .applyInsets();
    }

    /**
     * Base padding from before any insets; without it the listener falls back to the inset alone
     * for that edge.
     */
    private Rect paddingRect;
    private boolean enabled = true;
    private int consumedInsets = 0;
    /**
     * Bit mask of edges to pad: 1 for top, 2 for bottom; set to 1 here.
     */
    private int insetsMode = 1;
    /**
     * Records which edges have already added their inset to the layout height, so later passes do
     * not grow it again.
     */
    private int appliedFlags = 0;


    /**
     * Waits for attachment before asking for insets, since insets arrive only for attached views;
     * it is removed once the listener runs.
     */
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            ViewCompat.requestApplyInsets(view);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    private final View view;

    public InsetsPaddingHelper(View view) {
        this.view = view;
    }

    public InsetsPaddingHelper setPaddingRect(Rect paddingRect) {
        this.paddingRect = paddingRect;
        return this;
    }

    /**
     * Snapshot of the padding as it is now, so this must be called before any insets have been
     * added to it.
     */
    public InsetsPaddingHelper capturePadding() {
        setPaddingRect(new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom()));
        return this;
    }

    public InsetsPaddingHelper applyInsets() {
        return installListener(true);
    }

    /**
     * Registering replaces any earlier insets listener on this view; requestDirect controls
     * whether an insets pass is also asked for.
     */
    public InsetsPaddingHelper installListener(boolean requestDirect) {
        ViewCompat.setOnApplyWindowInsetsListener(view,
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v,
                                                                  WindowInsetsCompat insets) {
                        // Once insets have arrived, the attach listener is no longer needed, so it
                        // is dropped to avoid asking again on each attach.
                        view.removeOnAttachStateChangeListener(attachListener);
                        // Left and right padding, and any edge not handled below, keep their
                        // current values.
                        int l = v.getPaddingLeft();
                        int t = v.getPaddingTop();
                        int r = v.getPaddingRight();
                        int b = v.getPaddingBottom();

                        // Top reads the system window inset and bottom the stable inset.
                        int top = insets.getSystemWindowInsetTop();
                        int bottom = insets.getStableInsetBottom();
                        boolean doInvalidate = false;
                        WindowInsetsCompat newInsets = insets;

                        if (hasFlag(insetsMode, 1) && top > 0) {
                            // Example: base top padding 8 and a top inset of 24 give 32, and a
                            // second pass with 24 still gives 32.
                            t = paddingRect != null ? paddingRect.top + top : top;
                            // Only a fixed positive height is grown; a zero height or a negative
                            // special value such as MATCH_PARENT or WRAP_CONTENT is left alone.
                            if (v.getLayoutParams() != null && v.getLayoutParams().height > 0
                                    && !hasFlag(
                                    appliedFlags, 1)) {
                                v.getLayoutParams().height += top;
                                v.requestLayout();
                                appliedFlags |= 1;
                            }

                            if (hasFlag(consumedInsets, 1)) {
                                newInsets = insets.replaceSystemWindowInsets(
                                        insets.getSystemWindowInsetLeft(), 0,
                                        insets.getSystemWindowInsetRight(),
                                        insets.getSystemWindowInsetBottom());
                            }
                            doInvalidate = true;
                        }

                        if (hasFlag(insetsMode, 2) && bottom > 0) {
                            b = paddingRect != null ? paddingRect.bottom + bottom : bottom;
                            if (v.getLayoutParams() != null && v.getLayoutParams().height > 0
                                    && !hasFlag(
                                    appliedFlags, 2)) {
                                v.getLayoutParams().height += bottom;
                                v.requestLayout();

                                appliedFlags |= 2;
                            }

                            if (hasFlag(consumedInsets, 2)) {
                                newInsets = newInsets.replaceSystemWindowInsets(
                                        newInsets.getSystemWindowInsetLeft(),
                                        newInsets.getSystemWindowInsetTop(),
                                        newInsets.getSystemWindowInsetRight(), 0);
                            }

                            doInvalidate = true;
                        }

                        // Padding is written only when an edge applied, so a pass with no relevant
                        // inset keeps whatever padding is there.
                        if (doInvalidate) {
                            v.setPadding(l, t, r, b);
                        }
                        return newInsets;

                    }
                });

        // If the view is not attached, a request now would have no effect, so the attach listener
        // makes the request later.
        if (requestDirect) {
            if (ViewCompat.isAttachedToWindow(view)) {
                ViewCompat.requestApplyInsets(view);
            } else {
                // Removing first keeps a second call from registering the same listener twice.
                view.removeOnAttachStateChangeListener(attachListener);
                view.addOnAttachStateChangeListener(attachListener);
            }
        }
        return this;
    }

    /**
     * True only when every bit of flag is set in flags.
     */
    private boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
