/*
 * Runs once per process at start, handing this Application to Globals, then to WDUT, then to the
 * chat initializer, in that order.
 */
package com.jalnelix.android.wdb.talk;

import android.app.Application;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.ut.WDUT;

/**
 * 启动入口：像宿主 App 那样先准备好全局的 Application，再初始化聊天模块
 */
public class TalkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Globals.setApplication(this);
        WDUT.init(this);
        TalkInitializer.INSTANCE.init(this);
    }
}
