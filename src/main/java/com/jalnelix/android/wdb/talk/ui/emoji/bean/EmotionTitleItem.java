/*
 * Group heading row; EmotionAdapter gives every instance view type 100 and full span.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.bean;

import com.fenvolin.lib.im.emoji.bean.FaceItem;

/**
 * 标题实体
 */
public class EmotionTitleItem extends FaceItem{
    public String title;
    public int itemType = 100;
}
