package com.jalnelix.android.wdb.share;

import android.content.Context;

import com.jalnelix.android.wdb.share.bean.ShareDO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the outside share library's entry point (not served by any registry). The share
 * panel belongs to the host app and is not rebuilt: each request is only recorded, in order, and
 * nothing is shown.
 */
public class WDBShareManager {
    private static final List<ShareDO> requests = new CopyOnWriteArrayList<>();

    public static void jumpToSharePanel(Context context, ShareDO shareDO) {
        requests.add(shareDO);
    }

    /** Stand-in check: the requests made so far, oldest first (the list may be cleared). */
    public static List<ShareDO> getRequests() {
        return requests;
    }
}
