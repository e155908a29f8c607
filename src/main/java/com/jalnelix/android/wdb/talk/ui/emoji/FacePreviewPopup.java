/*
 * Popup of 156 by 162 dp that previews one face: setFaceItem stores the item and showAtLocation
 * loads its image right after showing, so an item must be set before the first show.
 */
package com.jalnelix.android.wdb.talk.ui.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.utils.FileUtils;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class FacePreviewPopup extends PopupWindow {
    private WdImageView previewImage;
    private FaceItem faceItem;

    public FacePreviewPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.wdb_talk_widget_face_preview, null),
                AppUtil.DensityUtil.dip2px(context, 156.0F), AppUtil.DensityUtil.dip2px(context, 162.0F));
        this.previewImage = getContentView().findViewById(R.id.iv_face);
    }

    public void setFaceItem(FaceItem emotionInfo) {
        faceItem = emotionInfo;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        loadPreviewImage();
    }

    private void loadPreviewImage() {
        String cachePath;
        String loadPath;
        // Animated items use fileAnimName and loadAnimUrl, still ones fileName and loadUrl, both
        // under the cache directory plus the group name.
        if (faceItem.isAnim) {
            cachePath = FaceManager.getInstance().getCacheDirPath() + faceItem.groupName + "/" + faceItem.fileAnimName;
            loadPath = faceItem.loadAnimUrl;
        } else {
            cachePath = FaceManager.getInstance().getCacheDirPath() + faceItem.groupName + "/" + faceItem.fileName;
            loadPath = faceItem.loadUrl;
        }
        if (FileUtils.isFileExist(cachePath)) {
            loadPath = "file://" + cachePath;
        }
        previewImage.load(loadPath);
    }
}
