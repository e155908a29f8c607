/*
 * The constructor binds the layout's title, confirm text and two inputs, and wires every button
 * and the dismissal to a single nullable Callback field. The caller sets the Callback and, when
 * onConfirm fires, reads the trimmed ids back through the getters. Title and confirm text can be
 * read or replaced at any time.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalnelix.android.wdb.talk.R;

/**
 * Debug dialog that asks for a group id and a space id. Confirm only tells the listener, which
 * dismisses the dialog itself; cancel tells it and closes the dialog.
 */
public class GroupActionDialog extends Dialog {
    private final TextView titleView;
    private final TextView confirmView;
    private final EditText groupIdInput;
    private final EditText spaceIdInput;

    /**
     * Read at click time, so a Callback set after construction still gets the events; while it is
     * null, only cancel's dismiss has any effect.
     */
    private Callback listener;

    public GroupActionDialog(@NonNull Context context) {
        super(context, R.style.wdb_talk_default_dialog);
        setContentView(R.layout.wdb_talk_dialog_test_group);
        titleView = findViewById(R.id.dialogTitleTV);
        confirmView = findViewById(R.id.dialogConfirmTV);
        groupIdInput = findViewById(R.id.dialogGroupIdET);
        spaceIdInput = findViewById(R.id.dialogSpaceIdET);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        findViewById(R.id.dialogCancelTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                // onCancel runs first; dismiss then fires the dismiss listener, so a Callback sees
                // onCancel followed by onDismiss.
                dismiss();
            }
        });
        // Fires on any dismissal, so onDismiss also follows a confirm once the caller closes the
        // dialog.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Trimmed so that spaces typed or pasted around the id are dropped; an empty field gives an
     * empty string.
     */
    public String getSpaceId() {
        return spaceIdInput.getText().toString().trim();
    }

    public String getGroupId() {
        return groupIdInput.getText().toString().trim();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getConfirmText() {
        return confirmView.getText().toString();
    }

    public void setConfirmText(String confirmText) {
        confirmView.setText(confirmText);
    }

    public interface Callback {
        void onConfirm();

        void onCancel();

        void onDismiss();
    }
}
