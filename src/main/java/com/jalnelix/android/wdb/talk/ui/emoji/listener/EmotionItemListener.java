/*
 * Reports the item under a held finger and when the press ends.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.listener;

import android.view.View;

public interface EmotionItemListener {
    //按下位置
    void onItemPressed(View view, int position);

    //取消状态
    void onCancel();
}
