/*
 * One-button notice that a message can no longer be recalled. setMessage must be called before the
 * view is created. An empty or missing message falls back to the built-in three-minute notice,
 * which is also written back into the field.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;

public class ReCallInvalidDialog extends TBaseDialog implements View.OnClickListener {
    TextView desView;

    TextView dismissView;

    String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_talk_dialog_recall_invalid, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        desView = view.findViewById(R.id.tv_des);
        dismissView = view.findViewById(R.id.tv_dismiss);
        dismissView.setOnClickListener(this);
        if (TextUtils.isEmpty(message)) {
            message = "只有3分钟以内的消息才能被撤回";
        }
        desView.setText(message);

    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dismiss) {
            dismiss();
        }
    }
}
