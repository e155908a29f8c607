/*
 * Chat input bar for a group conversation: it holds the text box with its send, emoji and
 * extension buttons, a quoted-message preview, and the not-joined and banned notices. bind must
 * run first, because it supplies the activity-scoped ConversationViewModel and the
 * InputAwareLayout that most methods use. The view model sends text and big emoji and joins the
 * group. The layout swaps between the soft keyboard and the emoji or extension panel. A
 * TextWatcher on the text box removes a whole @mention on a single backspace, caps the length and
 * shows or hides the send button. Hosts react through InputPanelListener and StateChangeListener,
 * and setEnableSendMsg chooses which row is visible.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fenvolin.lib.im.emoji.FaceEmojiHelper;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.utils.FileUtils;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.GroupAtBean;
import com.jalnelix.android.wdb.talk.model.GroupState;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.jalnelix.android.wdb.talk.ui.emoji.EmotionLayout;
import com.jalnelix.android.wdb.talk.ui.emoji.listener.OnFaceSelectedListener;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExtDispatcher;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;
import com.jalnelix.android.wdb.talk.ui.view.animator.AnimationCallbacks;
import com.jalnelix.android.wdb.talk.ui.view.animator.ViewAnimator;
import com.jalnelix.android.wdb.talk.ui.view.dialog.EnterGroupDialog;
import com.jalnelix.android.wdb.talk.util.AtMentionUtils;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class ConversationInputPanel extends LinearLayout implements OnFaceSelectedListener {

    private EditText messageEditText;
    private ImageView emotionButton;
    private Button sendButton;

    private LinearLayout refContainer;
    private ConversationTextView refText;
    private WdImageView refImage;
    private ImageButton clearRefButton;
    private View bannedContainer;
    private View noJoinContainer;
    private View unJoinTipContainer;
    private View inputContainer;

    /**
     * Message being quoted in the reply, or null when there is none; onSendClick passes it along
     * with the text, and hideQuote clears it.
     */
    Message message;

    private KBHeightFrameLayout extLayoutContainer;
    private KBHeightFrameLayout emotionContainer;

    private InputAwareLayout inputAwareLayout;

    /**
     * Upper bound on characters in the text box, enforced in afterTextChanged by truncating the
     * text and showing a toast that includes this number.
     */
    int maxInputLength = 1000;

    ViewPagerFixed viewPager;
    EmotionLayout emotionLayout;

    /**
     * 扩展面板对象
     */
    public ConversationExtDispatcher extensionPanel;
    /**
     * Optional; every notification is null-checked, so the panel works without a listener.
     */
    private StateChangeListener stateChangeListener;

    private FragmentActivity activity;
    private Fragment fragment;
    private ConversationViewModel viewModel;

    private ImageView bannedIcon;
    private TextView bannedText;

    private ImageView addButton;

    public void onKeyboardHidden() {
    }

    public interface InputPanelListener {
        void onSend();

        boolean isInputAllowed();

        void onPanelShown();
    }


    public ConversationInputPanel(Context context) {
        super(context);
        initView();
    }

    public ConversationInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConversationInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view, looks up every child view and wires all listeners. The
     * LayoutTransition animates child visibility changes such as the quote bar and the banned row.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_talk_view_conversation_input_panel, this, true);
        setBackgroundColor(Color.parseColor("#e6ffffff"));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutTransition(new LayoutTransition()); // layout动画
        noJoinContainer = findViewById(R.id.container_no_join);
        unJoinTipContainer = findViewById(R.id.container_un_join_tip);
        inputContainer = findViewById(R.id.container_input);

        // 引用消息相关
        refContainer = findViewById(R.id.refContainer);
        refText = findViewById(R.id.refText);
        refImage = findViewById(R.id.refImg);
        clearRefButton = findViewById(R.id.clearRefImageButton);

        viewPager = findViewById(R.id.viewPagerFixed);
        emotionLayout = findViewById(R.id.emotionLayout);

        extLayoutContainer = findViewById(R.id.extLayoutContainer);
        emotionContainer = findViewById(R.id.emotionContainer);
        bannedContainer = findViewById(R.id.containerBanned);

        bannedText = findViewById(R.id.bannedText);
        bannedIcon = findViewById(R.id.bannedIcon);


        messageEditText = findViewById(R.id.talkChatMessageET);
        emotionButton = findViewById(R.id.talkChatEmotionIV);
        addButton = findViewById(R.id.talkChatAddIV);
        sendButton = findViewById(R.id.talkChatSendBtn);
        messageEditText.addTextChangedListener(new TextWatcher() {

            // Range of a partly deleted @mention, recorded in beforeTextChanged and removed in
            // afterTextChanged; -1/-1 means nothing is pending.
            private volatile int pendingStart = -1;
            private volatile int pendingEnd = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only a single-character deletion qualifies (one char replaced by none), so
                // pasting or typing never triggers mention removal.
                if (after == 0 && count == 1) {
                    // 删除单个字符时，检查是否落在@xxx内
                    int cursorPos = start + 1;
                    int mentionLen = AtMentionUtils.getMentionLength(cursorPos, s.toString());
                    // The -1 checks keep a second deletion from overwriting a range that has not
                    // been applied yet.
                    if (mentionLen > 1 && pendingStart == -1 && pendingEnd == -1) {
                        // 找到@xxx完整的字符串，需要将其删除掉
                        pendingStart = cursorPos - mentionLen;
                        pendingEnd = start;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both fields are -1 when idle, so they are equal and nothing is deleted.
                if (pendingStart != pendingEnd) {
                    // 删除对应的@内容
                    int start = pendingStart;
                    int end = pendingEnd;
                    // Reset before delete, because editing the Editable here calls this watcher
                    // again; the nested call then sees no pending range and does not delete twice.
                    pendingStart = -1;
                    pendingEnd = -1;
                    editable.delete(start, end);
                }

                // Uses trimmed text, so a box holding only spaces keeps the send button hidden and
                // the emoji delete key disabled.
                if (messageEditText.getText().toString().trim().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    emotionLayout.setDeleteEnable(true);
                } else {
                    sendButton.setVisibility(View.GONE);
                    emotionLayout.setDeleteEnable(false);
                }

                // The cursor is read before truncation. For example, with 1005 chars and the
                // cursor at 1003, the text is cut to 1000 and the cursor lands at min(1003, 1000)
                // = 1000.
                int cursorPos = messageEditText.getSelectionEnd();
                if (editable.length() > maxInputLength) {
                    editable.delete(maxInputLength, editable.length());
                    // setText runs this watcher again, but the length is now at most
                    // maxInputLength, so the branch is not re-entered.
                    messageEditText.setText(editable);
                    messageEditText.setSelection(Math.min(cursorPos, maxInputLength));
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "最多输入" + maxInputLength + "字哦");
                }
            }
        });

        sendButton.setOnClickListener(this::onSendClick);
        emotionButton.setOnClickListener(this::onEmotionClick);
        addButton.setOnClickListener(this::onAddClick);
        bannedContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputPanelListener != null && !inputPanelListener.isInputAllowed()) {
                }
            }
        });

        clearRefButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideQuote();
            }
        });

        emotionLayout.setEmotionSelectedListener(this);
        unJoinTipContainer.setOnClickListener(this::onGroupTipClick);
    }

    /**
     * Sends the trimmed text and the current quote (if any) through the view model, then drops the
     * quote. The box is cleared before sending, and the watcher then hides the send button.
     */
    private void onSendClick(View view) {
        String msg = messageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        messageEditText.setText("");
        if (viewModel != null) {
            // 清除对应的消息
            viewModel.sendTextMessage(msg, message);
            hideQuote();
        }
        // Notified even when there is no view model, as long as the text was non-empty.
        if (inputPanelListener != null) {
            inputPanelListener.onSend();
        }
    }

    /**
     * 点击表情输入面板
     */
    private void onEmotionClick(View view) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("inputName", "表情");
        WDUT.trackClickEvent("input", params);

        // The click is tracked first, so a click that is then blocked because input is not allowed
        // is still counted.
        if (inputPanelListener != null && !inputPanelListener.isInputAllowed()) {
            return;
        }

        // Toggle based on identity: if the emoji container is the current input, go back to the
        // keyboard; otherwise open the emoji panel, which replaces the keyboard or the extension
        // panel.
        if (inputAwareLayout.getCurrentInput() == emotionContainer) {
            hideEmotionPanel();
            inputAwareLayout.showKeyboard(messageEditText);
        } else {
            showEmotionPanel();
        }
    }

    /**
     * 点击展开扩展面板
     */
    private void onAddClick(View view) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("inputName", "加号");
        WDUT.trackClickEvent("input", params);

        if (inputPanelListener != null && !inputPanelListener.isInputAllowed()) {
            return;
        }

        if (inputAwareLayout.getCurrentInput() == extLayoutContainer) {
            hideExtensionPanel();
            inputAwareLayout.showKeyboard(messageEditText);
        } else {
            // 重置为非键盘状态
            emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion);
            showExtensionPanel();
        }
    }

    /**
     * Reads viewModel.groupId, so bind must have run before the tip can be tapped.
     */
    private void onGroupTipClick(View view) {

        HashMap<String, String> params = new HashMap<>(1);
        params.put("groupId", viewModel.groupId);
        WDUT.trackClickEvent("toGroup", params);

        showEnterGroupDialog();
    }

    /**
     * Must be called before the panel is used. Obtaining the ConversationViewModel from the
     * activity's ViewModelProvider returns the same instance to every caller in that activity, so
     * this panel shares state with the conversation screen.
     */
    public void bind(Fragment fragment, InputAwareLayout inputAwareLayout) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.inputAwareLayout = inputAwareLayout;
        viewModel = new ViewModelProvider(activity).get(ConversationViewModel.class);
    }

    /**
     * Needs bind first, since it uses both the fragment and the view model.
     */
    public void initExtensionPanel() {
        extensionPanel = new ConversationExtDispatcher(fragment, viewPager);
        extensionPanel.bindExts(viewModel);
    }

    /**
     * Empty or null text is ignored. Otherwise the text replaces the box content, the cursor goes
     * to the end and the keyboard opens.
     */
    public void setInputText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        messageEditText.setText(text);
        messageEditText.setSelection(text.length());
        messageEditText.requestFocus();
        inputAwareLayout.showKeyboard(messageEditText);
    }

    /**
     * Two independent steps: group membership decides between the input row, the can't-join notice
     * and the join tip; the send-message permission then decides between the text box and the
     * banned notice.
     */
    public void setEnableSendMsg(GroupState groupState) {
        if (groupState.inGroup) {
            noJoinContainer.setVisibility(View.GONE);
            unJoinTipContainer.setVisibility(View.GONE);
            inputContainer.setVisibility(View.VISIBLE);
        } else {
            if (groupState.forbiddenJoin) {
                // 禁止入群
                noJoinContainer.setVisibility(View.VISIBLE);
                unJoinTipContainer.setVisibility(View.GONE);
            } else {
                noJoinContainer.setVisibility(View.GONE);
                unJoinTipContainer.setVisibility(View.VISIBLE);
            }
            inputContainer.setVisibility(View.GONE);
        }

        // 2: 发送消息权限
        boolean enableSendMsg = groupState.checkPermission(GroupState.CLICK_ENTER_MESSAGE);
        messageEditText.setEnabled(enableSendMsg);
        if (enableSendMsg) {
            // 如果可以发送消息，仅仅更新禁言状态
            messageEditText.setVisibility(VISIBLE);
            bannedContainer.setVisibility(GONE);

            // 恢复到点击状态
            emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion);
            addButton.setImageResource(R.drawable.wdb_talk_ic_chat_add);
        } else {
            messageEditText.setVisibility(GONE);
            bannedContainer.setVisibility(VISIBLE);
            bannedText.setText(groupState.checkPermissionDes(GroupState.CLICK_ENTER_MESSAGE, 3));

            if (groupState.isGroupRiskBanned || groupState.isUserRiskBanned) {
                bannedIcon.setVisibility(VISIBLE);
            } else {
                bannedIcon.setVisibility(GONE);
            }
            // 重置为非键盘状态
            resetInputState();

            // 变为灰色状态
            emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion_un);
            addButton.setImageResource(R.drawable.wdb_talk_ic_chat_add_un);
        }
    }

    /**
     * Switches the emoji icon to a keyboard glyph, so the next tap of the same button returns to
     * the keyboard (see onEmotionClick).
     */
    private void showEmotionPanel() {
        emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_keyboard);
        inputAwareLayout.showInput(messageEditText, emotionContainer);
        if (stateChangeListener != null) {
            stateChangeListener.onPanelOpened();
        }

        // Unlike the watcher, this checks the raw length, so whitespace-only text enables the
        // delete key here.
        emotionLayout.setDeleteEnable(messageEditText.getText().length() > 0);
    }

    /**
     * Only restores the icon and notifies the listener. Swapping the input itself is left to the
     * caller, for example showKeyboard in onEmotionClick.
     */
    private void hideEmotionPanel() {
        emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion);
        if (stateChangeListener != null) {
            stateChangeListener.onPanelClosed();
        }
    }

    private void showExtensionPanel() {
        inputAwareLayout.showInput(messageEditText, extLayoutContainer);
        if (stateChangeListener != null) {
            stateChangeListener.onPanelOpened();
        }
    }

    private void hideExtensionPanel() {
        if (stateChangeListener != null) {
            stateChangeListener.onPanelClosed();
        }
    }

    /**
     * Returns to the plain state with no keyboard and no panel, releases the extension panel and
     * restores the emoji icon. Called from setEnableSendMsg when sending is not allowed.
     */
    public void resetInputState() {
        // 关闭面板
        if (extensionPanel != null) {
            extensionPanel.release();
        }
        emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion);
        inputAwareLayout.dismissInput(true);
        inputAwareLayout.closeInputPanel(messageEditText);
    }

    /**
     * Notifies the listener, then calls hideEmotionPanel, which notifies it again, so
     * onPanelClosed fires twice per call.
     */
    public void hideAllPanels() {
        if (stateChangeListener != null) {
            stateChangeListener.onPanelClosed();
        }
        hideEmotionPanel();
    }

    /**
     * Ignored unless the member has both a name and an id. The mention text comes from
     * AtMentionUtils.wrapMention; the TextWatcher deletion logic relies on AtMentionUtils to
     * recognize that text later.
     */
    public void insertAtMember(GroupAtBean atMember) {
        if (atMember != null && !TextUtils.isEmpty(atMember.name) && !TextUtils.isEmpty(atMember.id)) {
            Editable editable = messageEditText.getText();
            int cursorPos = messageEditText.getSelectionStart();
            // If the character before the cursor is '@', it is removed and the cursor position is
            // read again, so the inserted mention replaces it. For example, with "hi @" and the
            // cursor at 4, index 3 is deleted and the insert happens at 3.
            if (editable.length() > 0 && cursorPos > 0) {
                char last = editable.charAt(cursorPos - 1);
                if (last == '@') {
                    // 内容一同删除，保持格式一致
                    editable.delete(cursorPos - 1, cursorPos);
                    cursorPos = messageEditText.getSelectionStart();
                }
            }
            // 改成@xxx字符串
            editable.insert(cursorPos, AtMentionUtils.wrapMention(atMember.name));
            messageEditText.requestFocus();
            inputAwareLayout.showKeyboard(messageEditText);
        }
    }

    /**
     * Shows a preview of the message being replied to and stores it for the next send. Text, image
     * and big-emoji messages each fill the preview in their own way; any other type leaves the
     * preview content unchanged but still opens the keyboard and the bar.
     */
    public void setQuoteMessage(Message messageBean) {
        this.message = messageBean;
        // The text type is matched by numeric value, while the other branches compare enum
        // identity.
        if (message.getMessageType().getValue() == MessageType.TEXT.getValue()) {
            // Caps the preview width at the screen width minus 220dp, leaving room for the rest of
            // the bar.
            refText.setMaxWidth(AppUtil.getScreenWidth(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 220.0F));
            // 只显示text
            StringBuffer buffer = new StringBuffer();
            String userName = "";
            if (message.getSenderInfo() != null && !TextUtils.isEmpty(message.getSenderInfo().getName())) {
                userName = message.getSenderInfo().getName();
            }
            // Sender names longer than 8 characters are cut. A 10-character name shows its first 8
            // characters followed by "...: ", and a shorter or missing name shows as-is, so a
            // missing name gives just ": ".
            if (userName.length() > 8) {
                buffer.append(userName.substring(0, 8));
                buffer.append("...").append(": ");
            } else {
                buffer.append(userName).append(": ");
            }

            buffer.append(message.getMessageData());
            refText.setText(buffer.toString());
            refText.setVisibility(View.VISIBLE);
            refImage.setVisibility(View.GONE);
        } else if (message.getMessageType() == MessageType.IMAGE) {

            ImageMessageContent messageContent = (ImageMessageContent) message.getMessageContent();
            refImage.setVisibility(View.VISIBLE);
            refText.setVisibility(View.VISIBLE);
            StringBuffer buffer = new StringBuffer();

            String userName = "";
            if (message.getSenderInfo() != null && !TextUtils.isEmpty(message.getSenderInfo().getName())) {
                userName = message.getSenderInfo().getName();
            }
            if (userName.length() > 8) {
                buffer.append(userName.substring(0, 8));
                buffer.append("...").append(": ");
            } else {
                buffer.append(userName).append(": ");
            }

            refText.setText(buffer.toString());

            String imageUrl = messageContent.getImageUrl();
            // TalkUtils works out the thumbnail width, height and aspect ratio from the image URL,
            // and the layout params are then set to that size.
            ImageSize size = TalkUtils.getQuoteImageSize(imageUrl);
            refImage.setAspectRatio(size.ratio);
            ViewGroup.LayoutParams params = refImage.getLayoutParams();
            params.width = size.width;
            params.height = size.height;
            String url = imageUrl;
            if (!url.startsWith("http")) {
                url = "file://" + url;
            }

            refImage.load(url);

        } else if (message.getMessageType() == MessageType.BIG_EMOJI) {
            BigEmojiMessageContent messageContent = (BigEmojiMessageContent) message.getMessageContent();

            refImage.setVisibility(View.VISIBLE);
            refText.setVisibility(View.VISIBLE);
            StringBuffer buffer = new StringBuffer();
            String userName = "";
            if (message.getSenderInfo() != null && !TextUtils.isEmpty(message.getSenderInfo().getName())) {
                userName = message.getSenderInfo().getName();
            }
            if (userName.length() > 8) {
                buffer.append(userName.substring(0, 8));
                buffer.append("...").append(": ");
            } else {
                buffer.append(userName).append(": ");
            }
            refText.setText(buffer.toString());

            String itemUrl = messageContent.getFaceItemUrl();

            String groupName = messageContent.getFaceGroupName();
            String key = messageContent.getFaceKey();

            // Looks for the sticker in the FaceManager cache directory under groupName/key. The
            // local file is preferred when it exists; otherwise the remote item URL is used.
            String localPath = FaceManager.getInstance().getCacheDirPath() + groupName + "/" + key;

            String url;
            if (FileUtils.isFileExist(localPath)) {
                url = "file://" + localPath; // 加载本地
            } else {
                url = itemUrl;
            }
            refImage.load(url);
        }

        messageEditText.requestFocus();
        // Posted so the keyboard request runs on a later pass of the UI thread, after the focus
        // request above has been handled.
        messageEditText.post(new Runnable() {
            @Override
            public void run() {
                inputAwareLayout.showKeyboard(messageEditText);
            }
        });

        // The container is made visible only when the animation starts, so it slides up into view
        // from the bottom rather than appearing before the slide.
        ViewAnimator.animate(new View[]{refContainer}).onStart(new AnimationCallbacks.StartCallback() {
            @Override
            public void onStart() {
                refContainer.setVisibility(View.VISIBLE);
            }
        })
                .slideBottomIn()
                .duration(300L)
                .start();

        if (inputPanelListener != null) {
            inputPanelListener.onPanelShown();
        }
    }

    /**
     * The views are cleared and hidden only in the animation's stop callback, after the 300 ms
     * slide-out. The quote itself is dropped at once, so a send right after this carries no quote.
     */
    private void hideQuote() {

        if (refContainer.getVisibility() == View.VISIBLE) {
            ViewAnimator.animate(new View[]{refContainer}).onStop(new AnimationCallbacks.StopCallback() {
                @Override
                public void onStop() {
                    LogUtil.getLogger().d( "slideBottomOut");

                    refText.setText("");
                    refImage.clear();
                    refText.setVisibility(View.GONE);
                    refImage.setVisibility(View.GONE);
                    refContainer.setVisibility(View.GONE);
                }
            })
                    .slideBottomOut()
                    .duration(300L)
                    .start();
        }

        message = null;
    }

    /**
     * Drops the quote and empties the box, then calls onSend, so the host reacts the same way as
     * after a real send even though nothing was sent.
     */
    public void clearInput() {
        hideQuote();
        messageEditText.setText("");
        if (inputPanelListener != null) {
            inputPanelListener.onSend();
        }
    }

    public void resumeExtensionPanel() {
        if (extensionPanel != null) {
            extensionPanel.unBindExts();
        }
    }

    /**
     * 输入变化状态监听
     */
    public interface StateChangeListener {
        /**
         * 展开输入面板
         */
        void onPanelOpened();

        /**
         * 关闭输入面板
         */
        void onPanelClosed();
    }

    public void setOnConversationInputPanelStateChangeListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    @Override
    public void onFaceSelected(FaceItem item) {
        // The "/DEL" face key sends a backspace key event to the text box. The deletion goes
        // through the TextWatcher, so a whole @mention is removed just as with a keyboard
        // backspace.
        if ("/DEL".equals(item.key)) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (item.isEmoji) {
            SpannableString spannableString = FaceEmojiHelper.getInstance().addFace(getContext(), item);
            int start = messageEditText.getSelectionStart();
            messageEditText.getText().insert(start, spannableString);
        } else {
            // 大的表情，相当于发送
            if (viewModel != null) {
                viewModel.sendBigMessage(item);
            }
        }
    }

    /**
     * Optional host callbacks; each use is null-checked. isInputAllowed gates the emoji and add
     * buttons.
     */
    private InputPanelListener inputPanelListener;

    public void setOnInputPanelListener(InputPanelListener inputPanelListener) {
        this.inputPanelListener = inputPanelListener;
    }

    /**
     * Builds a new join-group dialog on each call. Cancel and enter are tracked with joinType "0"
     * and "1", and enter asks the view model to join, passing the checkbox state.
     */
    public void showEnterGroupDialog() {
        EnterGroupDialog enterGroupDialog = new EnterGroupDialog();
        enterGroupDialog.setCallback(new EnterGroupDialog.EnterGroupCallback() {

            @Override
            public void onCancel() {
                HashMap<String, String> params = new HashMap<>(1);
                params.put("joinType", "0");
                WDUT.trackClickEvent("joinGroup", params);
            }

            @Override
            public void onEnter(boolean check) {

                HashMap<String, String> params = new HashMap<>(1);
                params.put("joinType", "1");
                WDUT.trackClickEvent("joinGroup", params);

                viewModel.joinGroup(check);
            }

            @Override
            public void onDismiss() {
                // no op
            }
        });

        // The checkbox is hidden when the user is already in the master group or when the group's
        // discuss flag is not 1.
        if (viewModel.inMasterGroup || viewModel.conversation.getMGroupInfo().getDiscuss() != 1) {
            enterGroupDialog.setShowCheckBox(false);
        } else {
            enterGroupDialog.setTitle("加入本群，一起聊天吧");
        }

        enterGroupDialog.setTitle("加入本群，一起聊天吧");
        // The dialog is shown only when an activity is bound.
        if (activity != null && !enterGroupDialog.isAdded() && !enterGroupDialog.isVisible()
                && !enterGroupDialog.isRemoving()) {
            enterGroupDialog.show(activity.getSupportFragmentManager(), "EnterGroupDialog");
        }
    }

}
