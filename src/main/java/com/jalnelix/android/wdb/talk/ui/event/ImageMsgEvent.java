/*
 * Adds a save item to the long-press menu of image messages whose status is SEND, and saves the
 * large image when that item is picked. setupLongItem adds the save item before the parent fills
 * the rest of the menu. onDialogItemClick lets the parent handle the action first, then calls save
 * only for the save action. save asks for write-storage permission and starts the download only
 * once it is granted. Both download outcomes post their toast through runInUIThread.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.utils.SystemUtils;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.android.wdb.talk.ui.event.action.Save;

public class ImageMsgEvent extends CommonMsgEvent implements Save {

    /**
     * The save item goes into longItemList before super.setupLongItem runs, so it comes ahead of
     * anything the parent appends.
     */
    @Override
    public void setupLongItem() {
        //保存图片
        addSaveMenuItem();
        super.setupLongItem();
    }

    @Override
    public boolean enableSave() {
        // Types are compared by getValue(), and the status must be SEND, so unsent image messages
        // get no save item.
        return mMessage.getMessageType().getValue() == MessageType.IMAGE.getValue() && mMessage.getStatus() == Message.Status.SEND;
    }

    @Override
    public void save() {
        // The cast requires image content; an empty big URL ends the call with no toast.
        final String imgUrl = ((ImageMessageContent) mMessage.getMessageContent()).getBigUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        // mContext must be a FragmentActivity for this cast; nothing below runs unless permission
        // is granted.
        new WDPermission((FragmentActivity) mContext).request(new VDCommonPDefaultListener() {
            @Override
            public void onPermissionGranted() {
                ImageSaveUtil.downloadImageAsync(mContext, imgUrl, true, new ImageSaveUtil.DownloadCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        SystemUtils.runInUIThread(() -> ToastManager.appDefaultToast(mContext, "已保存到相册"));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        SystemUtils.runInUIThread(() -> ToastManager.appDefaultToast(mContext, "图片保存失败"));
                    }

                    // Cancel and progress are ignored, so a cancelled download shows no toast.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            }

        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    @Override
    public void addSaveMenuItem() {
        if (enableSave()) {
            longItemList.add(PopAction.SAVE);
        }
    }

    @Override
    public void onDialogItemClick(int action) {
        super.onDialogItemClick(action);
        // This runs after the parent's handling, and only when the code equals PopAction.SAVE's.
        if (action == PopAction.SAVE.action()) {
            save();
        }
    }
}
