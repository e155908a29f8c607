/*
 * Confirmation dialog for entering a group, with an optional title and an optional checkbox. Both
 * are read when the view is created, so setTitle and setShowCheckBox must be called before it is
 * shown. Each button reports to EnterGroupCallback and then dismisses. The dismiss override adds
 * onDismiss, so a cancel tap gives onCancel then onDismiss, and an enter tap gives onEnter with
 * the checkbox state then onDismiss.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;

public class EnterGroupDialog extends TBaseDialog implements View.OnClickListener {
    TextView titleView;

    CheckBox addGroupCheckBox;

    EnterGroupCallback callback;

    String title;

    TextView cancelView;

    TextView enterView;

    boolean showCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_talk_dialog_enter_group, container);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowCheckBox(boolean show) {
        showCheckBox = show;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_title);
        addGroupCheckBox = view.findViewById(R.id.checkbox_add_group);
        cancelView = view.findViewById(R.id.tv_cancel);
        enterView = view.findViewById(R.id.tv_enter);
        cancelView.setOnClickListener(this);
        enterView.setOnClickListener(this);
        // A null or empty title removes the title view from the layout instead of leaving a blank
        // line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (showCheckBox) {
            addGroupCheckBox.setVisibility(View.VISIBLE);
        } else {
            addGroupCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            if (callback !=  null) {
                callback.onCancel();
            }
            dismiss();
        } else if (id == R.id.tv_enter) {
            if (callback !=  null) {
                // Passes whether the checkbox is ticked; a hidden checkbox still reports its
                // current checked state.
                callback.onEnter(addGroupCheckBox.isChecked());
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Every call to this method, including those from the two buttons, notifies onDismiss
        // after the base dismissal.
        super.dismiss();
        if (callback !=  null) {
            callback.onDismiss();
        }
    }


    public void setCallback(EnterGroupCallback callback) {
        this.callback = callback;
    }

    public interface EnterGroupCallback {
        void onDismiss();

        void onEnter(boolean checked);

        void onCancel();
    }
}
