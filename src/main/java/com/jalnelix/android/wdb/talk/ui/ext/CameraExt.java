/*
 * A conversation extension, registered with ExtAnnotation id 2. When its item is tapped it first
 * checks that external storage is not low. It then starts the media library's image flow, opened
 * on single tab index 2 with the circle-crop flag set, for up to nine images with a "发送" next
 * button. Paths of the edited images are collected and passed to
 * conversationViewModel.sendImageMessage. Every callback outcome (result, failure or cancel)
 * closes the flow with finishCreateFlow.
 */
package com.jalnelix.android.wdb.talk.ui.ext;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.wdb.talk.annotation.ExtAnnotation;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExt;
import com.jalnelix.android.wdb.talk.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照相机
 */

@ExtAnnotation(id = 2)
public class CameraExt extends ConversationExt {

    private String mCameraFilePath;
    private File mCameraTempFile;

    /**
     * Both constructors only forward to ConversationExt: one takes an id and name, the other icon,
     * text, url and selIcon.
     */
    public CameraExt(int id, String name) {
        super(id, name);
    }

    public CameraExt(String icon, String text, String url, String selIcon) {
        super(icon, text, url, selIcon);
    }


    @Override
    public void onItemClick(Fragment fragment, View view) {
        //校验外部存储，如果外部存储不足，则提示
        if (StorageUtils.isExternalStorageLow()) {
            ToastManager.appDefaultToast(fragment.getContext(), "存储空间太小，无法使用照相机功能");

            return;
        }

        // The crop parameters reach the library as a JSON string under the key "extraCrop" in
        // creativeMap, which is passed to addAssets.
        Map<String, String> creativeMap = new HashMap<>();
        ExtraCropModeParams model = new ExtraCropModeParams();
        model.setSingleTabIndex(2);
        model.setCircleCrop( true);
        model.setHasCrop(false);
        creativeMap.put("extraCrop", JSON.toJSONString(model));

        CreativeFacade facade = CreativeFacade.getInstance();
        // startCreateFlow is given the business config before addAssets is called: at most nine
        // images, select mode 2, image assets only, scope "talk".
        facade.startCreateFlow(facade.createBusinessConfig()
                .setMaxImageCount(9)
                .setEditNextText("发送")
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.IMAGE)
                .setScope("talk")
        );
        // activity and conversationViewModel are inherited from ConversationExt and must be set
        // before a tap.
        facade.addAssets(activity, WDMediaAssetType.IMAGE, creativeMap, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> list) {
                List<String> paths = new ArrayList<>();
                for (AssetInterface assetInterface : list) {
                    // Only EditPhotoAsset results are used; other asset types and empty thumbnail
                    // paths are dropped.
                    if (assetInterface instanceof EditPhotoAsset) {
                        EditPhotoAsset editPhotoAsset = (EditPhotoAsset) assetInterface;
                        String path = editPhotoAsset.getThumbnailImage();
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        if (path.contains("file:")) {
                            path = path.substring(path.indexOf(":") + 1, path.length());
                        }
                        paths.add(path);
                    }
                }

                // sendImageMessage is called even when no path survived, with an empty list.
                conversationViewModel.sendImageMessage(paths);
                // The flow is closed only after the send call, here and in both other callbacks.
                CreativeFacade.getInstance().finishCreateFlow();
            }

            @Override
            public void onFailed(int code, String msg) {
                CreativeFacade.getInstance().finishCreateFlow();
            }

            @Override
            public void onCancel() {
                CreativeFacade.getInstance().finishCreateFlow();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
