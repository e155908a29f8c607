/*
 * Declares four row callbacks keyed by list position or timestamp, plus setting input text.
 */
package com.jalnelix.android.wdb.talk.viewholder;

public interface IMessageListener {
    public void setItemAnimator(int position);

    public boolean isShowAnimator(int position);

    public boolean isShowTime(int position, long timeStamp);

    public void setInputText(String text);
}
