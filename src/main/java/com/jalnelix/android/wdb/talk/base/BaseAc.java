/*
 * Abstract base activity that routes its lifecycle, theme and activity-start calls through a
 * PluginPresenter and sets the order of setup steps for subclasses. onCreate notifies the
 * presenter before the superclass, then sets the layout from getLayoutId and runs initViews and
 * then initData, so subclasses supply those three. While the activity is started, a receiver
 * registered at priority 10 aborts ordered broadcasts with the remind action. A flag keeps onStop
 * from unregistering that receiver if its registration threw. Each start also cancels every talk
 * notification.
 */
package com.jalnelix.android.wdb.talk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.talk.notify.TalkNotifier;
import com.qualator.framework.bundle.PluginPresenter;

/**
 * activity基类
 */
public abstract class BaseAc extends DefaultActivity {

    /**
     * Static, so every BaseAc subclass registers and unregisters this same receiver object.
     */
    static BroadcastReceiver remindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            // Only the remind action is stopped; abortBroadcast keeps an ordered broadcast from
            // reaching receivers of lower priority.
            if ("com.jalnelix.android.wdb.talk.remind.msg".equals(intent.getAction())) {
                abortBroadcast();
            }
        }
    };

    PluginPresenter presenter = new PluginPresenter(this);

    /**
     * Set only once the receiver is registered, so onStop does not unregister one that failed.
     */
    private boolean remindRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter.onCreate();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            IntentFilter filter = new IntentFilter("com.jalnelix.android.wdb.talk.remind.msg");
            // Priority 10 puts this receiver ahead of receivers of the same ordered broadcast that
            // were registered with a lower priority.
            filter.setPriority(10);
            ContextCompat.registerReceiver(this, remindReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            remindRegistered = true;
        } catch (Exception e) {

        }
        TalkNotifier.getInstance().cancelAll(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (remindRegistered) {
            unregisterReceiver(remindReceiver);
            remindRegistered = false;
        }
    }

    /**
     * 绑定页面ui资源
     */
    public abstract int getLayoutId();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The presenter supplies the base context. Field initializers run at construction, before
        // attachBaseContext, so presenter is already set when this runs.
        super.attachBaseContext(presenter.createContext(newBase));
    }

    /**
     * 初始化页面控件
     */
    public abstract void initViews();

    /**
     * 初始化页面数据
     */
    public abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void setTheme(final int resid) {
        // A zero from the presenter means it has no replacement theme, so the requested resid is
        // kept.
        int parent = presenter.getTheme(resid);
        super.setTheme(parent != 0 ? parent : resid);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Both overloads pass the intent to the presenter before the activity is actually started.
        presenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        presenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }
}
