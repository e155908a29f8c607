/*
 * Static accessors for the shared "talk" logger and for the logged-in user's id, nickname and
 * avatar URL from WdLogin. Each accessor returns an empty string when no user is logged in, the
 * user info is null, or the field itself is null.
 */
package com.jalnelix.android.wdb.talk.util

import com.fenvolin.lib.log.LoggerFactory
import com.jalnelix.login.WdLogin

class UserInfoHelper { companion object {
    @JvmField
    val accountProvider = this

    private val logger = LoggerFactory.getLogger("talk")

    fun getLogger() = logger

    fun getUserId() = if (WdLogin.getInstance().isLogin && WdLogin.getInstance().userInfo != null) WdLogin.getInstance().userInfo.userId ?: "" else ""

    fun getNickName() = if (WdLogin.getInstance().isLogin && WdLogin.getInstance().userInfo != null) WdLogin.getInstance().userInfo.info.nickName
            ?: "" else ""

    fun getHeadImgUrl() = if (WdLogin.getInstance().isLogin && WdLogin.getInstance().userInfo != null) WdLogin.getInstance().userInfo.info.headImgUrl
            ?: "" else ""

}}
