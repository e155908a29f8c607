/*
 * Two-button dialog showing a title or a description, configured through chained setters that
 * return the dialog. The texts are read in onViewCreated, so they must be set before showing. Each
 * button calls its NormalDialogCallback method and then dismisses. Unlike EnterGroupDialog,
 * dismiss itself is not overridden, so onDismiss reports only a tap on the dismiss button.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;

public class NormalDialog extends TBaseDialog implements View.OnClickListener {
    TextView titleView;

    TextView desView;

    TextView dismissView;

    TextView enterView;

    String title;

    String des;

    NormalDialogCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_talk_dialog_normal, container);
    }

    public NormalDialog setDes(String des) {
        this.des = des;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dismissView = view.findViewById(R.id.tv_dismiss);
        enterView = view.findViewById(R.id.tv_enter);
        titleView = view.findViewById(R.id.tv_title);
        desView = view.findViewById(R.id.tv_des);
        dismissView.setOnClickListener(this);
        enterView.setOnClickListener(this);
        // With no title, the description takes the main role at 15 sp in the dark text colour;
        // with neither, both views are gone. When a title is present, only the title is filled and
        // the description view keeps its layout state.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(des)) {
                desView.setVisibility(View.VISIBLE);
                desView.setText(des);
                desView.setTextSize(15);
                desView.setTextColor(getResources().getColor(R.color.wdb_talk_333));
            } else {
                desView.setVisibility(View.GONE);
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_dismiss) {
            if (callback !=  null) {
                callback.onDismiss();
            }
            dismiss();
        } else if (id == R.id.tv_enter) {
            if (callback !=  null) {
                callback.onEnter();
            }
            dismiss();
        }
    }

    public NormalDialog setCallback(NormalDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface NormalDialogCallback {

        void onDismiss();

        void onEnter();
    }
}
