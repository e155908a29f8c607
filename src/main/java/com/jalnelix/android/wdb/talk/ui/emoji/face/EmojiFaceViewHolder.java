/*
 * Binds one cell of an emoticon picker. bindFace chooses the image source for a FaceItem, then
 * hands a file already on disk to loadImage or a URL to loadRemoteImage for fetching. Built-in
 * emoji that carry a resource id skip loading entirely, and non-emoji faces also show their key as
 * a label. Both loaders size the view from TalkUtils helpers that take the URL: one gives an
 * aspect ratio, the other a width and height.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.face;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.utils.FileUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class EmojiFaceViewHolder extends BaseViewHolder {
    WdImageView imageView;
    TextView nameView;

    public EmojiFaceViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_emotion_icon);
        nameView = itemView.findViewById(R.id.iv_emotion_name);
    }

    public void bindFace(int position, View view, ViewGroup parent, FaceItem item) {
        //判断本地表情是否存在，不存在则加载远程图片
        String localUrl = FaceManager.getInstance().getCacheDirPath() + item.groupName + "/" + item.fileName;
        String loadUrl = item.loadUrl;
        // Falls back to the animated URL when the static one is empty, so remote loading gets
        // whichever of the two is present.
        if (TextUtils.isEmpty(item.loadUrl)) {
            loadUrl = item.loadAnimUrl;
        }
        if (item.isEmoji) {
            if (item.emojiResourceId != 0) {
                imageView.setImageResource(item.emojiResourceId);
            } else {
                // For emoji without a resource id, item.loadUrl itself is checked as a file path.
                // If no file exists there, the possibly animated loadUrl is fetched remotely
                // instead.
                if (!FileUtils.isFileExist(item.loadUrl)) {
                    loadRemoteImage(imageView, loadUrl);
                } else {
                    loadImage(imageView, item.loadUrl);
                }
            }
        } else {
            if (!FileUtils.isFileExist(localUrl)) {
                loadRemoteImage(imageView, loadUrl);
            } else {
                loadImage(imageView, localUrl);
            }
            // The layout may not have a name view, hence the null check.
            if (nameView != null) nameView.setText(item.key);
        }
    }

    private void loadImage(WdImageView view, String url) {
        float ratio = TalkUtils.getImageSize(url).ratio;
        view.setAspectRatio(ratio);
        if (!url.startsWith("http")) {
            url = "file://" + url;
        }
        view.load(url);
    }

    private void loadRemoteImage(WdImageView wdImageView, String url) {
        ImageSize size = TalkUtils.getImgAspectRatio(url);
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().setBitmapConfig(Bitmap.Config.ARGB_8888).build();
        WdFetcherBuilder wdFetcherBuilder = WdFetcherBuilder.newBuilderWithString(url).setImgFormat(WdImageUrl.Format.PNG.name()).setImageDecodeOptions(decodeOptions).setHeight(size.height).setWidth(size.width);
        // Resize decoding is switched off before loading; the helper's width and height and the
        // ARGB_8888 decode config travel on the builder instead.
        wdImageView.setResizeDecode(false);
        wdImageView.load(wdFetcherBuilder);
    }
}
