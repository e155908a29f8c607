/*
 * Base type for one cell in the conversation extension grid. It holds display data, either a
 * drawable resource id or icon URLs. Once bound, it also holds the fragment, activity, dispatcher,
 * view model and its own list index. Subclasses handle taps in onItemClick. To get a result back,
 * a subclass calls startActivityForResult, which goes through the dispatcher with this item's
 * index so the dispatcher can call onActivityResult on the same object later. onBind must run
 * before either start method, because both use references it sets.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;

import java.io.Serializable;

/**
 * 沟通区自定义业务扩展
 *
 * 使用方式：
 * 1. 继承ConversationExt实现onItemClick
 * 2. 需要其他页面的返回时，调用startActivityForResult并覆写onActivityResult来获取其他页面的返回
 */
public abstract class ConversationExt implements Serializable {

    /**
     * 扩展图标
     */
    public String    iconUrl;
    /**
     * Icon used for the pressed and selected states; the adapter shows it only once the normal
     * icon has also loaded.
     */
    public String    pressedIconUrl;
    /**
     * 扩展标题
     */
    public String    title;

    public String url;

    /**
     * 默认扩展图标
     */
    public int       iconResId;

    protected FragmentActivity activity;

    protected Fragment fragment;

    protected ConversationExtDispatcher conversationExtension;

    protected ConversationViewModel conversationViewModel;

    /**
     * Position of this extension in the dispatcher's list. It is packed into the low seven bits of
     * the outgoing request code so the result finds its way back here.
     */
    protected int    index;

    public ConversationExt(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public ConversationExt(String iconUrl, String pressedIconUrl, String title, String url) {
        this.iconUrl = iconUrl;
        this.pressedIconUrl = pressedIconUrl;
        this.title = title;
        this.url = url;
    }

    /**
     * 填充item后的回调
     */
    protected void onBind(Fragment fragment, ConversationViewModel conversationViewModel,
                          ConversationExtDispatcher conversationExtension, int index) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.conversationExtension = conversationExtension;
        this.conversationViewModel = conversationViewModel;
        this.index = index;
    }

    /**
     * Clears the fragment, activity and dispatcher references; the start methods cannot be used
     * again until the next onBind.
     */
    protected void unBind() {
        fragment = null;
        conversationExtension = null;
        activity = null;
    }

    /**
     * 处理item点击事件
     *
     * @param fragment
     * @param view
     */
    public abstract void onItemClick(Fragment fragment, View view);

    /**
     * activity.startActivity
     * @param intent
     */
    protected final void startActivity(Intent intent){
        activity.startActivity(intent);
    }

    /**
     * 页面的返回回调函数，实现该方法来获取其他页面的返回
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The default throws, so any subclass that calls startActivityForResult must override
        // this, or delivering its result will throw.
        throw new IllegalStateException("show override this method");
    }

    /**
     * fragment.startActivityForResult
     * @param intent
     */
    protected final void startActivityForResult(Intent intent) {
        // Always uses request code 100, which is what onActivityResult receives back. With index 2
        // the fragment sees 0x8000 | (100 << 7) plus 2, that is 32768 + 12800 + 2 = 45570.
        startActivityForResult(intent, 100);
    }

    /**
     * startActivityForResult
     * @param intent
     */
    private final void startActivityForResult(Intent intent, int requestCode){
        //有效范围[0, 256]
        if(requestCode < 0 || requestCode > 256){
            throw new IllegalArgumentException("request code should in [0, 256]");
        }
        // The dispatcher marks the code and appends this item's index before starting the activity
        // through the fragment.
        conversationExtension.startExtActivity(intent, requestCode, index);
    }

}
