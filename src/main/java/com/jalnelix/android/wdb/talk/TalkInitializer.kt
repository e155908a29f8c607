package com.jalnelix.android.wdb.talk

import android.app.Application
import com.jalnelix.android.wdb.talk.link.LinkManager
import com.jalnelix.android.wdb.talk.notify.TalkNotifier
import com.jalnelix.android.wdb.talk.ui.view.TalkDefaultView
import com.jalnelix.android.wdb.talk.util.ForegroundTracker
import com.jalnelix.android.wdb.talk.util.UserInfoHelper
import com.jalnelix.login.WdLogin

object TalkInitializer {

    var applicationContext : Application?=null

    /**
     * Binds the link only if a login session already exists. applicationContext is assigned after
     * linking, so anything reached from init or bind still sees the earlier value.
     */
    fun init(context : Application) {
        //链接
        LinkManager.getInstance().init(context)
        //登陆
        val login = WdLogin.getInstance()
        if (login.isLogin) {
            LinkManager.getInstance().bind(UserInfoHelper.getUserId().toString())
        }
        applicationContext = context
        //前后台监听
        context.registerActivityLifecycleCallbacks(ForegroundTracker.instance)
        //通知
        TalkNotifier.getInstance().registerReceiver(context)
        //配置
        initConfig()
    }

    /**
     * Installs TalkDefaultView as the listener after loading config. Calling this again replaces
     * any listener set since then with a new default view.
     */
    public fun initConfig() {
        //配置
        TalkConfigLoader.loadConfig()
        //默认给默认UI
        TalkConfigLoader.listener = TalkDefaultView()

    }

}
