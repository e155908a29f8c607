/*
 * A linear layout that coordinates the soft keyboard with at most one input panel, held in
 * currentInput. When the keyboard is up, showing a panel hides the keyboard and switches panels
 * inside an action given to setPendingAction. Otherwise the old panel is hidden and the new one is
 * shown at once. Panels get the stored keyboard height, and any open panel is dismissed when the
 * keyboard is shown.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalnelix.android.wdb.talk.util.KeyboardUtils;

/**
 * 底部输入面板布局
 */

public class InputAwareLayout extends KeyboardAwareLinearLayout implements KeyboardAwareLinearLayout.KeyboardListener {
    /**
     * This is null while no panel is open; dismissInput resets it.
     */
    private InputPanel currentInput;

    public InputAwareLayout(Context context) {
        this(context, null);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputAwareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout listens to itself, so a keyboard appearing closes the open panel through
        // onKeyboardShown.
        setKeyboardListener(this);
    }

    @Override
    public void onKeyboardShown() {
        dismissInput(true);
    }

    public void showInput(final EditText inputEditText, final InputPanel input) {
        if (isKeyboardShown()) {
            hideKeyboard(inputEditText, new Runnable() {
                @Override
                public void run() {
                    dismissInput(true);
                    input.showPanel(getKeyboardHeight(), true);
                    currentInput = input;
                }
            });
        } else {
            if (currentInput != null) currentInput.hidePanel(true);
            // true is passed as noAnim only when another panel was already open, which is the case
            // of switching panels.
            input.showPanel(getKeyboardHeight(), currentInput != null);
            currentInput = input;
        }
    }

    public InputPanel getCurrentInput() {
        return currentInput;
    }

    public void closeInputPanel(EditText inputEditText) {
        if (isKeyboardShown()) {
            // While the keyboard is up, only the keyboard is hidden, and any open panel is left as
            // it is.
            hideKeyboard(inputEditText, null);
        } else {
            dismissInput(false);
        }
    }

    public void dismissInput(boolean animate) {
        if (currentInput != null) currentInput.hidePanel(animate);
        currentInput = null;
    }

    public void showKeyboard(final EditText editText) {
        setRunWhenKeyboardHidden(new Runnable() {
            @Override
            public void run() {
                dismissInput(true);
            }
        });
        // Posted to the view's queue, so focusing and the keyboard request run after the current
        // work on that thread.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                KeyboardUtils.showKeyboard(editText);
            }
        });
    }

    /**
     * A null action leaves any earlier pending action in place.
     */
    public void hideKeyboard(EditText editText, Runnable action) {
        if (action != null) {
            setPendingAction(action);
        }
        KeyboardUtils.hideKeyboardForView(editText);
    }

    public interface InputPanel {
        void showPanel(int keyboardHeight, boolean noAnim);
        void hidePanel(boolean animate);
    }
}
