/*
 * A conversation extension, registered with ExtAnnotation id 3, that opens its configured url
 * through Nav when tapped. When a conversation view model is present, the current groupId is
 * appended as a query parameter first.
 */
package com.jalnelix.android.wdb.talk.ui.ext;

import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.talk.annotation.ExtAnnotation;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExt;

/**
 * 通用webview跳转扩展
 */
@ExtAnnotation(id = 3)
public class CommonWebViewJumpExt extends ConversationExt {

    public CommonWebViewJumpExt(int id, String name) {
        super(id, name);
    }

    public CommonWebViewJumpExt(String icon, String text, String url, String selIcon) {
        super(icon, text, url, selIcon);
    }

    @Override
    public void onItemClick(Fragment fragment, View view) {
        Uri uri = Uri.parse(url);
        if (conversationViewModel != null) {
            uri = uri.buildUpon().appendQueryParameter("groupId", conversationViewModel.groupId).build();
        }
        Nav.from(fragment.getActivity()).toUri(uri.toString());
    }
}
