/*
 * Shows or hides the soft keyboard through InputMethodManager. showKeyboard focuses a view and
 * asks for the keyboard on it. The two hide methods use a window token, taken either from an
 * Activity's root view or from a given view.
 */
package com.jalnelix.android.wdb.talk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static void showKeyboard(View targetView) {
        // If the target view is null,return
        if (targetView == null) {
            return;
        }
        // If the target view has no focus
        if (!targetView.hasFocus()) {
            // Set the target view to focused
            targetView.requestFocus();
            // After requestFocus the focus may land on a descendant, so the keyboard is requested
            // for whichever view now holds focus.
            targetView = targetView.findFocus();
        }
        final InputMethodManager imm = (InputMethodManager) targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity){
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        View rootView = decorView.getRootView();
        try{
            InputMethodManager imm = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                // HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED;
                // hideKeyboardForView passes 0 and hides it in that case too.
                imm.hideSoftInputFromWindow(rootView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void hideKeyboardForView(View view){
        try{
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
