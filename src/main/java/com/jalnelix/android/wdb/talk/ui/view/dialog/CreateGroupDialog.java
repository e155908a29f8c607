/*
 * Bottom-anchored dialog that collects a group name and an optional theme and sends them to
 * TalkService.createGroup. Two text watchers cap each input, swap hint and alignment, and keep the
 * create button enabled only while the title is non-empty. The button is also disabled while a
 * request is in flight. A reply with group info posts a ChangeGroup event carrying the new group
 * id and closes the dialog, while an empty reply or a failure re-enables the button and usually
 * shows a toast. The space id travels in the fragment arguments so a re-created dialog still knows
 * it.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.TalkService;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.thor.bean.CreateGroupRes;
import com.jalnelix.android.wdb.talk.util.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

public class CreateGroupDialog extends TBaseDialog implements View.OnClickListener {
    ImageView closeButton;

    TextView createButton;

    EditText titleInput;

    EditText contentInput;

    View contentLayout;

    View titleRow;

    View contentRow;

    /**
     * Character caps enforced by the two watchers; each cap is also printed in its truncation
     * toast.
     */
    int titleMaxLength = 10;

    int contentMaxLength = 20;

    /**
     * Sent as an int only when NumberUtils.isDigits accepts it; otherwise the request carries no
     * spaceId at all.
     */
    String spaceId;

    public CreateGroupDialog() {
    }

    /**
     * Stores the id in the field and in the arguments bundle, because the framework re-creates the
     * fragment through the no-argument constructor and only the arguments come back.
     */
    public CreateGroupDialog(String spaceId) {
        this.spaceId = spaceId;
        Bundle arguments = new Bundle();
        arguments.putString("spaceId", spaceId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Built again by the framework (rotation, process restore).
            spaceId = requireArguments().getString("spaceId");
        }
        // Sizing handed to the base dialog: 300 dp converted to pixels, anchored at the bottom and
        // closable by tapping outside.
        heightRatio = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 300);
        this.canceledOnTouchOutside = true;
        this.gravity = Gravity.BOTTOM;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.wdb_talk_dialog_create_group, viewGroup);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        closeButton = view.findViewById(R.id.iv_close);
        createButton = view.findViewById(R.id.tv_create_group);
        titleInput = view.findViewById(R.id.et_title);
        contentInput = view.findViewById(R.id.et_content);
        contentLayout = view.findViewById(R.id.ll_content);
        titleRow = view.findViewById(R.id.rl_title);
        contentRow = view.findViewById(R.id.rl_content);
        closeButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        titleRow.setOnClickListener(this);
        contentRow.setOnClickListener(this);
        titleInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // The cursor position is read before any truncation so it can be restored
                // afterwards, clamped to the cap.
                int selectionEnd = titleInput.getSelectionEnd();
                // Truncate input beyond the limit and tell the user
                if (editable.length() > titleMaxLength) {
                    // Example: pasting 13 characters deletes indexes 10 to 13, leaving 10. setText
                    // then fires this watcher again, and that nested pass sees 10 characters,
                    // skips truncation and only redoes the hint and button steps.
                    editable.delete(titleMaxLength, editable.length());
                    titleInput.setText(editable);
                    titleInput.setSelection(Math.min(selectionEnd, titleMaxLength));
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),"名字最多" + titleMaxLength + "字哦");
                }
                // Clears the hint and centres the text once the field has content; checking the
                // hint length keeps this from repeating on every keystroke. An emptied field gets
                // the hint back and left alignment.
                if (editable.length() > 0 && titleInput.getHint().length() > 0) {
                    titleInput.setHint("");
                    titleInput.setGravity(Gravity.CENTER);
                } else if (editable.length() == 0) {
                    titleInput.setGravity(Gravity.LEFT|Gravity.CENTER);
                    titleInput.setHint(getString(R.string.wdb_talk_hint_group_title));
                }
                createButton.setEnabled(hasTitle());
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                int selectionEnd = contentInput.getSelectionEnd();
                if (editable.length() > contentMaxLength) {
                    editable.delete(contentMaxLength, editable.length());
                    contentInput.setText(editable);
                    contentInput.setSelection(Math.min(selectionEnd, contentMaxLength));
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),"最多输入" + contentMaxLength + "字哦");
                }
                // The theme is optional, so the button still follows the title alone.
                createButton.setEnabled(hasTitle());
                if (editable.length() > 0 && contentInput.getHint().length() > 0) {
                    contentInput.setHint("");
                    contentInput.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                } else if (editable.length() == 0) {
                    contentInput.setGravity(Gravity.LEFT|Gravity.TOP);
                    contentInput.setHint(getString(R.string.wdb_talk_hint_group_content));
                }
            }
        });
        // Sets the starting button state, since the watchers only run when text changes.
        createButton.setEnabled(hasTitle());
        titleInput.requestFocus();

        // Opens the keyboard 300 ms later on the thread that built the view, after the title field
        // has already taken focus.
        new Handler().postDelayed(() -> showTitleKeyboard(), 300);
    }

    private void showTitleKeyboard() {
        showKeyboard(titleInput);
    }

    @Override
    public void onClick(View v) {
        // Tapping a whole row moves focus into its input, so the user need not hit the text field
        // itself.
        int id = v.getId();
        if (id == R.id.iv_close) {
            hideKeyboard();
            dismiss();
        } else if (id == R.id.tv_create_group) {
            hideKeyboard();
            createGroup();
        } else if (id == R.id.rl_title) {
            titleInput.requestFocus();
        } else if (id == R.id.rl_content) {
            contentInput.requestFocus();
        }
    }

    private void createGroup() {
        WDUT.trackClickEvent("createGroup", null, "createGroupPage", "createGroup");
        String title = titleInput.getText().toString();
        String content = contentInput.getText().toString();

        // Request body: optional numeric spaceId, discuss fixed at 1, and the name and theme text,
        // already capped by the watchers at 10 and 20 characters.
        Map<String, Object> params = new HashMap<>(7);
        if (NumberUtils.isDigits(spaceId)) {
            params.put("spaceId", Integer.parseInt(spaceId));
        }
        params.put("discuss",1);
        params.put("groupName", title);
        params.put("groupTheme", content);
        // Create stays disabled until the answer, so a second tap sends no second request.
        createButton.setEnabled(false);
        ThorManager.getInstance().getService(TalkService.class).createGroup(params, new ThorCallback<CreateGroupRes>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, CreateGroupRes createGroupRes) {
                handleCreateResult(thorStatus, createGroupRes);
            }

            public void handleCreateResult(ThorStatus thorStatus, CreateGroupRes createGroupRes) {
                // Only a reply that carries group info counts as success. A null body or missing
                // info is handled like a failure, so the user can retry.
                if (createGroupRes != null && createGroupRes.groupBaseInfoDTO != null) {
                    ChangeGroup changeGroup = new ChangeGroup();
                    // Action 0 with the new group id is published on EVENT_MENU_ACTION for any
                    // subscriber before the dialog closes.
                    changeGroup.action = 0;
                    changeGroup.groupId = createGroupRes.groupBaseInfoDTO.groupId;
                    WDMessager.getInstance().post("EVENT_MENU_ACTION", changeGroup);
                    CreateGroupDialog.this.dismiss();
                } else {
                    createButton.setEnabled(hasTitle());
                    ToastManager.appDefaultToast(CreateGroupDialog.this.getContext(), "创建群失败");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // Re-enabled from the current title rather than forced on, so a title cleared
                // during the request keeps the button off. Error code 20 stops here without a
                // toast; any other failure shows the exception message.
                createButton.setEnabled(hasTitle());
                if (e.getCode() == 20) {
                    return;
                }
                ToastManager.appDefaultToast(CreateGroupDialog.this.getContext(), e.getMessage());
            }
        });
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboardForView(getView());
    }

    protected void showKeyboard(EditText editText) {
        KeyboardUtils.showKeyboard(editText);
    }

    private boolean hasTitle() {
        // TextUtils.isEmpty treats null and length zero as empty, so a title made only of spaces
        // still counts as present.
        return !TextUtils.isEmpty(titleInput.getText());
    }
}
