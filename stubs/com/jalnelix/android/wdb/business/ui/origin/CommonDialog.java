package com.jalnelix.android.wdb.business.ui.origin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the host app's confirm dialog (not served by any registry): a title, a body, a
 * left (cancel) button that only closes it and a common (confirm) button that closes it and calls
 * the common listener. Set up with the chained setters, then showDialog.
 */
public class CommonDialog extends DialogFragment {
    private String titleText;
    private String bodyText;
    private String leftButtonText;
    private String commonButtonText;
    private Integer commonButtonTextColor;
    private View.OnClickListener commonListener;

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    public CommonDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public CommonDialog setBodyText(String bodyText) {
        this.bodyText = bodyText;
        return this;
    }

    public CommonDialog setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
        return this;
    }

    public CommonDialog setCommonButtonText(String commonButtonText) {
        this.commonButtonText = commonButtonText;
        return this;
    }

    public CommonDialog setCommonButtonTextColor(int color) {
        this.commonButtonTextColor = color;
        return this;
    }

    public CommonDialog setCommonListener(View.OnClickListener commonListener) {
        this.commonListener = commonListener;
        return this;
    }

    /** Shows the dialog over the FragmentActivity the context belongs to (nothing happens without one). */
    public void showDialog(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof FragmentActivity) {
            show(((FragmentActivity) context).getSupportFragmentManager(), "CommonDialog");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(titleText)
                .setMessage(bodyText);
        if (leftButtonText != null) {
            builder.setNegativeButton(leftButtonText, null);
        }
        if (commonButtonText != null) {
            builder.setPositiveButton(commonButtonText, null);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Button common = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        if (common == null) {
            return;
        }
        if (commonButtonTextColor != null) {
            common.setTextColor(commonButtonTextColor);
        }
        common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (commonListener != null) {
                    commonListener.onClick(v);
                }
            }
        });
    }
}
