/*
 * A conversation extension, registered with ExtAnnotation id 1, that lets the user pick images to
 * send. There are two routes into conversationViewModel.sendImageMessage. A tap starts the media
 * library's image flow on single tab index 1 with circle crop off, and its callback sends the
 * edited images' paths. onActivityResult also accepts a picker result carried in an Intent and
 * sends its asset paths. Both routes strip a "file:" prefix the same way.
 */
package com.jalnelix.android.wdb.talk.ui.ext;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.wdb.talk.annotation.ExtAnnotation;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选择
 */
@ExtAnnotation(id = 1)
public class ImageExt extends ConversationExt {

    /**
     * Both constructors only forward to ConversationExt: one takes an id and name, the other icon,
     * text, url and selIcon.
     */
    public ImageExt(int id, String name) {
        super(id, name);
    }

    public ImageExt(String icon, String text, String url, String selIcon) {
        super(icon, text, url, selIcon);
    }

    @Override
    public void onItemClick(Fragment fragment, View view) {
        // The crop parameters are serialized to JSON and passed to addAssets under the key
        // "extraCrop"; tab 1 and circle crop off set this item apart from id 2.
        Map<String, String> creativeMap = new HashMap<>();
        ExtraCropModeParams model = new ExtraCropModeParams();
        model.setSingleTabIndex(1);
        model.setCircleCrop(false);
        model.setHasCrop(false);
        creativeMap.put("extraCrop", JSON.toJSONString(model));

        CreativeFacade facade = CreativeFacade.getInstance();
        // startCreateFlow runs before addAssets with at most nine images, select mode 2, image
        // assets only, a "发送" next button and scope "talk".
        facade.startCreateFlow(facade.createBusinessConfig()
                .setMaxImageCount(9)
                .setEditNextText("发送")
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.IMAGE)
                .setScope("talk")
        );
        // activity and conversationViewModel come from ConversationExt and must be set before a
        // tap.
        facade.addAssets(activity, WDMediaAssetType.IMAGE, creativeMap, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> list) {
                List<String> paths = new ArrayList<>();
                for (AssetInterface assetInterface : list) {
                    // Only EditPhotoAsset results count; other asset types and empty thumbnail
                    // paths are skipped, and the kept paths stay in the order returned.
                    if (assetInterface instanceof EditPhotoAsset) {
                        EditPhotoAsset editPhotoAsset = (EditPhotoAsset) assetInterface;
                        String path = editPhotoAsset.getThumbnailImage();
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        // The text through the first colon is removed: "file:/sdcard/a.jpg"
                        // becomes "/sdcard/a.jpg".
                        if (path.contains("file:")) {
                            path = path.substring(path.indexOf(":") + 1, path.length());
                        }
                        paths.add(path);
                    }
                }

                // The list may be empty here and is still passed on; finishCreateFlow then closes
                // the flow, as it does on failure and cancel.
                conversationViewModel.sendImageMessage(paths);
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
        // Only a RESULT_OK result with a non-null Intent is handled; anything else returns
        // silently.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }

        // The assets must be stored under "extra_picker_result". A missing or empty list sends
        // nothing, unlike the callback route, which may send an empty list.
        ArrayList<PickerAsset> selectAssetList = data.getParcelableArrayListExtra("extra_picker_result");
        if (selectAssetList == null || selectAssetList.isEmpty()) {
            return;
        }

        List<String> paths = new ArrayList<>();
        // Assets are walked in selection order and empty paths are skipped, so the sent list can
        // be shorter than the selection.
        for (int i = 0; i < selectAssetList.size(); i++) {
            PickerAsset asset = selectAssetList.get(i);
            String path = asset.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Example: "file:/storage/b.png" becomes "/storage/b.png"; a path with no "file:"
                // is kept as is.
                if (path.contains("file:")) {
                    path = path.substring(path.indexOf(":") + 1, path.length());
                }
                asset.isVideo();
                paths.add(path);
            }
        }
        // Non-empty assets reach this call only after the early returns above.
        conversationViewModel.sendImageMessage(paths);
    }
}
