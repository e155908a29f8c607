/*
 * Shows a confirmation dialog before a card is shared into a group chat: the target group's image
 * and name, a preview of the shared item, and a message field capped at maxLength characters. The
 * three-argument constructor keeps the beans and activity in fields and also stores the beans in
 * the arguments bundle, so onCreate can rebuild them when the fragment is recreated. onViewCreated
 * fills the views from those beans, so both must be set by then. Send passes the bean, the group
 * id and the typed message to ShareMessageHelper, finishes the host activity and dismisses; cancel
 * only dismisses and records a click event.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.ShareBean;
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.jalnelix.android.wdb.talk.util.KeyboardUtils;
import com.jalnelix.android.wdb.talk.util.ShareMessageHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class ShareCommonDialog extends TBaseDialog implements View.OnClickListener{
    WdImageView groupImage;
    EmojiableTextView groupNameView;
    WdImageView headImage;
    EmojiableTextView titleView;
    EmojiableTextView subtitleView;
    EditText messageInput;
    TextView dismissButton;
    TextView sendButton;
    int maxLength = 100;
    ShareBean shareBean;
    TalkGroupBean groupBean;
    FragmentActivity activity;

    /**
     * Used by the framework when it recreates the fragment; onCreate then restores the fields from
     * the saved arguments.
     */
    public ShareCommonDialog() {
    }

    public ShareCommonDialog(ShareBean shareBean, TalkGroupBean talkGroupBean,  FragmentActivity activity) {
        this.shareBean = shareBean;
        this.groupBean = talkGroupBean;
        this.activity = activity;
        Bundle arguments = new Bundle();
        // The share bean travels as a fastjson string and the group bean as a Serializable;
        // onCreate reads each back the same way under the same key.
        arguments.putString("shareBean", JSON.toJSONString(shareBean));
        arguments.putSerializable("groupBean", talkGroupBean);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Built again by the framework (rotation, process restore): the content comes back
            // from the arguments.
            shareBean = JSON.parseObject(requireArguments().getString("shareBean"), ShareBean.class);
            groupBean = (TalkGroupBean) requireArguments().getSerializable("groupBean");
            // The activity is not kept in the arguments; after a restore it is taken from the
            // fragment's current host instead.
            activity = getActivity();
        }
        // Set after super.onCreate so TBaseDialog.onStart applies it: a tap outside does not close
        // this dialog, while back still cancels because cancelable keeps its default of true.
        canceledOnTouchOutside = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_talk_dialog_share_normal, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        groupImage = view.findViewById(R.id.iv_group);
        groupNameView = view.findViewById(R.id.tv_group_name);

        headImage = view.findViewById(R.id.iv_head);
        titleView = view.findViewById(R.id.tv_title);
        subtitleView = view.findViewById(R.id.tv_subtitle);

        messageInput = view.findViewById(R.id.et_leave_message);
        dismissButton = view.findViewById(R.id.tv_dismiss);
        sendButton = view.findViewById(R.id.tv_send);

        sendButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);

        // Item types 105 and 106 get a 33dp corner radius on the preview image, and every other
        // type gets 6dp, converted to pixels for the screen density.
        int msgType = shareBean.getMsgType();
        int cornerRadius = msgType != 105 && msgType != 106 ? AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6f)
                : AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 33f);
        headImage.setCornersRadius(cornerRadius);

        groupImage.load(groupBean.groupImg);
        groupNameView.setText(groupBean.groupName);

        headImage.load(shareBean.getImage());
        titleView.setText(shareBean.getTitle());
        subtitleView.setText(shareBean.getSubTitle());

        FontUtils.changeViewFont(groupNameView, Typeface.BOLD);
        FontUtils.changeViewFont(titleView, Typeface.BOLD);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The caret is read before trimming so it can be put back. With maxLength 100,
                // pasting text to 130 characters with the caret at 130 leaves 100 characters and
                // the caret at 100.
                int selectionEnd = messageInput.getSelectionEnd();
                if (s.length() > maxLength) {
                    s.delete(maxLength, s.length());
                    // Setting the text fires this watcher again; that pass sees at most maxLength
                    // characters and returns without changes, so there is no loop.
                    messageInput.setText(s);
                    messageInput.setSelection(Math.min(selectionEnd, maxLength));
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "内容最多"+maxLength+"字哦");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_dismiss){
            // The keyboard is hidden before dismiss, while getView still returns the content view.
            hideKeyboard();
            dismiss();
            WDUT.trackClickEvent("spaceCancelShare", new HashMap<>());
        }else if (id == R.id.tv_send){
            hideKeyboard();
            // sendShare runs before dismiss, so the host activity is already finishing when the
            // dialog closes.
            sendShare();
            dismiss();
        }
    }

    private void sendShare(){
        // The message is passed as typed after the length cap and may be empty.
        ShareMessageHelper.INSTANCE.shareMessage(activity,shareBean , groupBean.groupId, messageInput.getText().toString());
        if (activity != null){
            activity.finish();
        }
    }
    private void hideKeyboard() {
        KeyboardUtils.hideKeyboardForView(getView());
    }


}
