package com.jalnelix.android.lib.media;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside media library's picker/camera flow (not served by any registry). There
 * is no album or camera: what the "user picks" is whatever was handed over before with
 * {@link #queuePickedFiles}. {@link #addAssets} answers on the main thread, after the caller
 * returns: with those files (at most the flow's max image count) as photo assets, or with a cancel
 * when nothing was queued. Each answer empties the queue.
 */
public class CreativeFacade {
    private static final CreativeFacade INSTANCE = new CreativeFacade();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> queued = new ArrayList<>();
    private BusinessConfig flow;

    public static CreativeFacade getInstance() {
        return INSTANCE;
    }

    /** Stand-in set-up: the local files the next pick returns, in order. */
    public synchronized void queuePickedFiles(String... paths) {
        for (String path : paths) {
            queued.add(path);
        }
    }

    public BusinessConfig createBusinessConfig() {
        return new BusinessConfig();
    }

    public synchronized void startCreateFlow(BusinessConfig config) {
        flow = config;
    }

    public synchronized void finishCreateFlow() {
        flow = null;
    }

    public synchronized void addAssets(FragmentActivity activity, WDMediaAssetType type,
                                       Map<String, String> params, final AssetsCallback callback) {
        int max = flow != null && flow.maxImageCount > 0 ? flow.maxImageCount : Integer.MAX_VALUE;
        final List<AssetInterface> picked = new ArrayList<>();
        for (String path : queued) {
            if (picked.size() < max) {
                picked.add(new EditPhotoAsset("file:" + new File(path).getAbsolutePath()));
            }
        }
        queued.clear();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (picked.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onResult(picked);
                }
            }
        });
    }

    /** The settings of one create flow. */
    public static class BusinessConfig {
        int maxImageCount;
        String editNextText;
        int selectMode;
        WDMediaAssetType mediaAssetType;
        String scope;

        public BusinessConfig setMaxImageCount(int maxImageCount) {
            this.maxImageCount = maxImageCount;
            return this;
        }

        public BusinessConfig setEditNextText(String editNextText) {
            this.editNextText = editNextText;
            return this;
        }

        public BusinessConfig setSelectMode(int selectMode) {
            this.selectMode = selectMode;
            return this;
        }

        public BusinessConfig setMediaAssetType(WDMediaAssetType mediaAssetType) {
            this.mediaAssetType = mediaAssetType;
            return this;
        }

        public BusinessConfig setScope(String scope) {
            this.scope = scope;
            return this;
        }
    }
}
