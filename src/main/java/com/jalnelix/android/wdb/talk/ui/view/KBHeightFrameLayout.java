/*
 * A panel whose height is set to the keyboard height each time it is shown, and that also makes
 * its first child visible. hidePanel sets it GONE whatever the animate flag is, and showPanel
 * ignores noAnim.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvolin.qualator.buyer.util.LogUtil;

public class KBHeightFrameLayout extends FrameLayout implements InputAwareLayout.InputPanel {
    public KBHeightFrameLayout(@NonNull Context context) {
        super(context);
    }

    public KBHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KBHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KBHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showPanel(int keyboardHeight, boolean noAnim) {
        LogUtil.getLogger().d("KBHeightFrameLayout:" + keyboardHeight);
        // This needs layout params that are already set and a child at index 0; otherwise these
        // calls throw NullPointerException.
        getLayoutParams().height = keyboardHeight;
        getChildAt(0).setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePanel(boolean animate) {
        setVisibility(View.GONE);
    }
}
