/*
 * Face item whose viewType defaults to 200, the emoji code in EmotionAdapter.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.bean;

import com.fenvolin.lib.im.emoji.bean.FaceItem;

public class EmoticonItem extends FaceItem {
    public int viewType= 200;
}
