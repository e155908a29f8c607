package com.jalnelix.android.wdb.talk.viewholder;

/**
 * Interface methods are implicitly public, so the explicit modifiers change nothing.
 */
public interface IMessageListener {
    public void setItemAnimator(int type);

    public boolean isShowAnimator(int type);

    public boolean isShowTime(int position, long currentTime);

    public void setInputText(String s);
}
