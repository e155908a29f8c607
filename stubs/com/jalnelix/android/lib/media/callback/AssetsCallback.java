package com.jalnelix.android.lib.media.callback;

import com.jalnelix.android.lib.media.base.AssetInterface;

import java.util.List;

/** Stand-in for the outside media library's result callback (not served by any registry). */
public interface AssetsCallback {

    void onResult(List<AssetInterface> list);

    void onFailed(int code, String msg);

    void onCancel();
}
