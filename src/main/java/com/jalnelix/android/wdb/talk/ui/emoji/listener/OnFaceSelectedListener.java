/*
 * Callback that each EmotionPageView receives from EmotionPagerAdapter to pass back the chosen
 * face.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.listener;

import com.fenvolin.lib.im.emoji.bean.FaceItem;

public interface OnFaceSelectedListener {
    //face选择回调
    void onFaceSelected(FaceItem item);
}
