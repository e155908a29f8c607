/*
 * Shows a confirmation dialog before a feed post is shared into a group chat: the target group's
 * image and name, the post's image and title, the original sender's avatar and name, and a message
 * field capped at maxLength characters. The three-argument constructor keeps the beans and
 * activity in fields and copies the beans into the arguments bundle, so onCreate can rebuild them
 * after the fragment is recreated. onViewCreated reads both beans, so they must be set by then.
 * The share type decides whether the image and the video-play icon are shown. Send hands the bean,
 * the group id and the message to ShareMessageHelper, finishes the host activity and dismisses;
 * cancel dismisses and records a click event.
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
import android.widget.ImageView;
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

public class ShareFeedDialog extends TBaseDialog implements View.OnClickListener{
    WdImageView groupImage;
    EmojiableTextView groupNameView;
    WdImageView headImage;
    EmojiableTextView titleView;
    ImageView videoIcon;
    WdImageView userAvatar;
    EmojiableTextView userNameView;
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
    public ShareFeedDialog() {
    }

    public ShareFeedDialog(ShareBean shareBean, TalkGroupBean talkGroupBean,  FragmentActivity activity) {

        this.shareBean = shareBean;
        groupBean = talkGroupBean;
        this.activity = activity;
        Bundle arguments = new Bundle();
        // Keys and encodings here must match the reads in onCreate: the share bean as a fastjson
        // string and the group bean as a Serializable.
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
            // The activity is not part of the arguments; after a restore it comes from the
            // fragment's current host.
            activity = getActivity();
        }
        // Applied by TBaseDialog.onStart, so a tap outside does not close the dialog, while back
        // still cancels because cancelable stays true.
        canceledOnTouchOutside = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.wdb_talk_dialog_share_feed, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        groupImage = view.findViewById(R.id.iv_group);
        groupNameView = view.findViewById(R.id.tv_group_name);

        headImage = view.findViewById(R.id.iv_head);
        titleView = view.findViewById(R.id.tv_title);
        videoIcon = view.findViewById(R.id.iv_play_video);

        userAvatar = view.findViewById(R.id.iv_user);
        userNameView = view.findViewById(R.id.tv_user_name);
        messageInput = view.findViewById(R.id.et_leave_message);
        dismissButton = view.findViewById(R.id.tv_dismiss);
        sendButton = view.findViewById(R.id.tv_send);

        sendButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);

        // Type 3 hides the post image, so its layout space is removed. Every other type, including
        // 2, keeps the image visible.
        if (shareBean.getType() == 3){
            headImage.setVisibility(View.GONE);
        }else {
            headImage.setVisibility(View.VISIBLE);
        }
        // Only type 2 shows the play icon over the image; with type 3 the image is hidden, so the
        // icon is hidden too.
        if (shareBean.getType() == 2){
            videoIcon.setVisibility(View.VISIBLE);
        }else {
            videoIcon.setVisibility(View.GONE);
        }

        groupImage.load(groupBean.groupImg);
        groupNameView.setText(groupBean.groupName);

        headImage.load(shareBean.getImage());
        titleView.setText(shareBean.getTitle());

        // The sender's name and avatar come from the share bean, not from the group bean.
        userNameView.setText(shareBean.getSenderName());
        userAvatar.load(shareBean.getSenderImage());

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
                // The caret is read before trimming so it can be restored. With maxLength 100,
                // text pasted to 120 characters with the caret at 50 is cut to 100 and the caret
                // stays at 50.
                int selectionEnd = messageInput.getSelectionEnd();
                if (s.length() > maxLength) {
                    s.delete(maxLength, s.length());
                    // This call fires the watcher again; that pass finds at most maxLength
                    // characters and does nothing, so there is no loop.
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
            // Sending comes before dismiss, so the host activity is finishing by the time the
            // dialog closes.
            sendShare();
            dismiss();
        }
    }

    private void sendShare(){

        // The message goes out as typed after the cap and may be empty.
        ShareMessageHelper.INSTANCE.shareMessage(activity,shareBean , groupBean.groupId, messageInput.getText().toString());
        if (activity != null){
            activity.finish();
        }
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboardForView(getView());
    }

}
