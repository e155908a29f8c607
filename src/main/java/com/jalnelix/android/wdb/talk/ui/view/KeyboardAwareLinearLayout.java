package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that tracks the soft keyboard. On every measure it compares the window's visible frame
 * with the root view, so it knows whether the keyboard is up and how tall it is, and tells its
 * listeners when that changes.
 */
public class KeyboardAwareLinearLayout extends LinearLayout {
    private static final String PREFS_NAME = "wdb_talk_keyboard";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";

    private final Rect visibleFrame = new Rect();
    /**
     * A gap below the visible frame smaller than this is not a keyboard, e.g. a bar left over
     * after the navigation insets are taken off.
     */
    private final int minKeyboardHeight;
    private final int defaultKeyboardHeight;

    private boolean keyboardShown;
    private int keyboardHeight;

    private KeyboardListener keyboardListener;
    private final List<KeyboardVisibilityListener> visibilityListeners = new ArrayList<>();
    private Runnable pendingAction;
    private Runnable runWhenKeyboardHidden;

    public KeyboardAwareLinearLayout(Context context) {
        this(context, null);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minKeyboardHeight = AppUtil.DensityUtil.dip2px(context, 50);
        defaultKeyboardHeight = AppUtil.DensityUtil.dip2px(context, 250);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Checked before measuring, so panels the listeners show or hide are measured in this
        // same pass.
        updateKeyboardState();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateKeyboardState() {
        if (!isAttachedToWindow()) {
            return;
        }
        getWindowVisibleDisplayFrame(visibleFrame);
        // Whatever the visible frame leaves uncovered at the bottom, less the navigation bar, is
        // the keyboard.
        int height = getRootView().getHeight() - visibleFrame.bottom - getNavigationBarInset();
        if (height > minKeyboardHeight) {
            if (height != keyboardHeight) {
                saveKeyboardHeight(height);
            }
            if (!keyboardShown) {
                onKeyboardShown();
            }
        } else if (keyboardShown) {
            onKeyboardHidden();
        }
    }

    private int getNavigationBarInset() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        if (insets == null) {
            return 0;
        }
        return insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars()).bottom;
    }

    private void onKeyboardShown() {
        keyboardShown = true;
        if (keyboardListener != null) {
            keyboardListener.onKeyboardShown();
        }
        for (KeyboardVisibilityListener listener : new ArrayList<>(visibilityListeners)) {
            listener.onInputPanelShown();
        }
    }

    private void onKeyboardHidden() {
        keyboardShown = false;
        // Both actions run once. The when-hidden action goes first, so a pending action that
        // opens a panel in the keyboard's place is not undone by it.
        if (runWhenKeyboardHidden != null) {
            Runnable action = runWhenKeyboardHidden;
            runWhenKeyboardHidden = null;
            action.run();
        }
        if (pendingAction != null) {
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
        for (KeyboardVisibilityListener listener : new ArrayList<>(visibilityListeners)) {
            listener.onInputPanelHidden();
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * The last measured keyboard height, kept across screens, so a panel shown in place of the
     * keyboard gets the same height even before the keyboard has been up on this screen.
     */
    public int getKeyboardHeight() {
        if (keyboardHeight <= 0) {
            keyboardHeight = getPrefs().getInt(KEY_KEYBOARD_HEIGHT, defaultKeyboardHeight);
        }
        return keyboardHeight;
    }

    private void saveKeyboardHeight(int height) {
        keyboardHeight = height;
        getPrefs().edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The layout's own listener; a second call replaces the first.
     */
    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public void addKeyboardListener(KeyboardVisibilityListener listener) {
        visibilityListeners.add(listener);
    }

    /**
     * Runs once, the next time the keyboard goes from shown to hidden.
     */
    public void setPendingAction(Runnable action) {
        this.pendingAction = action;
    }

    /**
     * Runs once, the next time the keyboard goes from shown to hidden, before the pending action.
     */
    public void setRunWhenKeyboardHidden(Runnable action) {
        this.runWhenKeyboardHidden = action;
    }

    public interface KeyboardListener {
        void onKeyboardShown();
    }

    public interface KeyboardVisibilityListener {
        void onInputPanelShown();

        void onInputPanelHidden();
    }
}
