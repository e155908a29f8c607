/*
 * Base DialogFragment whose public fields describe the dialog window; the fields are applied each
 * time the fragment starts. Callers or subclasses set them before the dialog starts, for example
 * in onCreate. onStart then sets the cancel behaviour, works out the window width, height,
 * gravity, offset, padding, animation and dimming, and can add a layout listener that caps the
 * content height at a share of the screen. show drops IllegalStateException, so a show that fails
 * that way does nothing instead of crashing.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.util.TalkUtils;

public class TBaseDialog extends DialogFragment {

    /**
     * A value in (0, 1] is a share of the screen width; any other value is used directly in
     * pixels, so -1 gives MATCH_PARENT and -2 gives WRAP_CONTENT.
     */
    public float widthRatio = 1f;
    /**
     * Values at or below 0, such as the default -1, leave the window's height as the attributes
     * had it.
     */
    public float heightRatio = -1f; // 0 < heightRatio <= 1时，为比例；大于1时为固定高度，单位为px
    /**
     * Read as left, top, right, bottom, in pixels. When set, the window width becomes
     * MATCH_PARENT, which overrides widthRatio.
     */
    public int[] padding;
    /**
     * A share of the screen height; 0 or below turns the cap off.
     */
    public float maxHeightRatio; // 设置最大高度

    public boolean canceledOnTouchOutside = true;
    public boolean cancelable = true;

    public int gravity = Gravity.CENTER; // Sets the gravity of the dialog
    public int xOffset;
    public int yOffset;
    /**
     * When non-zero, onStart makes the window not focusable before super.onStart shows it, applies
     * these flags to the decor view afterwards, and then makes the window focusable again.
     */
    public int systemUiFlags;

    public float alpha = 1f;
    public int animationStyle = R.style.wdb_talk_dialog_style;
    public boolean dimBehind = true;

    /**
     * Kept so a later onStart can remove it before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener maxHeightListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置style, Dialog会根据主题自动设定一些属性
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        // The listener of an earlier onStart is replaced. It removes itself only after shrinking the
        // view, so while the view fits it runs on every layout pass.
        if (getView() != null && maxHeightRatio > 0) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(maxHeightListener);
            getView().getViewTreeObserver().addOnGlobalLayoutListener(maxHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int viewHeight = getView().getHeight();
                    // Example: with ratio 0.6 and a 2000px screen the cap is 1200px, so a 1500px
                    // view is set to 1200px tall at full width.
                    int maxHeight = (int) (maxHeightRatio * TalkUtils.getScreenHeight(getContext()));
                    if (viewHeight > maxHeight) {
                        // 移除监听，防止多次触发onGlobalLayoutListener
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
                    }
                }
            });
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            // 设置dialog特殊属性
            applyWindowParams(dialog);
            // Sticky Immersive
            if (systemUiFlags != 0) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }

        super.onStart();
        // 设置沉浸式参数在super之后
        if (dialog != null && systemUiFlags != 0) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
            // Clear the not focusable flag from the window
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void applyWindowParams(Dialog dialog) {
        // 1.设置背景为透明
        Window window = dialog.getWindow();
        // The transparent background leaves only the inflated layout visible, without the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 2.设置布局参数 WindowManager.LayoutParams
        WindowManager.LayoutParams params = window.getAttributes();
        // 获取屏幕宽高
        int screenWidth = TalkUtils.getScreenWidth(getContext());
        int screenHeight = TalkUtils.getScreenHeight(getContext());

        // 设置对话框宽高
        if (widthRatio > 0 && widthRatio <= 1) {
            // For example, 0.8 on a 1080px-wide screen gives 864px.
            params.width = (int) (widthRatio * screenWidth);
        } else {
            params.width = (int) widthRatio;
        }
        if (heightRatio > 0 && heightRatio <= 1) {
            params.height = (int) (heightRatio * screenHeight);
        } else if (heightRatio > 1) {
            params.height = (int) heightRatio;
        }

        // 设置显示位置
        params.gravity = gravity;
        // 设置偏移
        params.x = xOffset;
        params.y = yOffset;

        // Padding is set on the decor view, so with a full-width window it becomes the gap between
        // the content and the screen edges.
        if (padding != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(padding[0], padding[1], padding[2], padding[3]);
        } else {
            window.getDecorView().setPadding(0, 0, 0, 0);
        }

        // 应用布局参数
        window.setAttributes(params);
        // 指定动画
        if (animationStyle != 0) {
            // An animationStyle of 0 keeps the window's current animations.
            window.setWindowAnimations(animationStyle);
        }

        if (dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    // 忽略show时抛出的IllegalStateException
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The exception is dropped without logging, so the dialog simply does not appear.
            super.show(manager, tag);
        } catch (IllegalStateException e) {}
    }
}
