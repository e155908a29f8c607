/*
 * Adds a copy item to the long-press menu of text messages whose status is SEND. When that item is
 * picked, the message body is copied to the clipboard and a toast reports success or failure.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.android.wdb.talk.ui.event.action.Copy;
import com.jalnelix.android.wdb.talk.util.TalkUtils;

public class TextMsgEvent extends CommonMsgEvent implements Copy {
    @Override
    public void setupLongItem() {
        // The copy item is added before the parent's items are appended.
        addCopyMenuItem();
        super.setupLongItem();
    }

    @Override
    public boolean enableCopy() {
        // Only TEXT-type messages with status SEND qualify; the types are compared by getValue().
        return mMessage.getMessageType().getValue() == MessageType.TEXT.getValue() && mMessage.getStatus() == Message.Status.SEND;
    }

    @Override
    public void copy() {
        // The boolean from copyContentToClipboard alone decides which toast is shown.
        boolean copy = TalkUtils.copyContentToClipboard(mContext, mMessage.getMessageContent().getMessageBody());
        if (copy) {
            ToastManager.appDefaultToast(mContext, "复制成功");
        } else {
            ToastManager.appDefaultToast(mContext, "复制失败");
        }
    }

    @Override
    public void addCopyMenuItem() {
        if (enableCopy()) {
            //复制
            longItemList.add(PopAction.COPY);
        }
    }

    @Override
    public void onDialogItemClick(int action) {
        // The parent handles the action first; copy runs only for PopAction.COPY's code.
        super.onDialogItemClick(action);
        if (action == PopAction.COPY.action()) {
            copy();
        }
    }
}
