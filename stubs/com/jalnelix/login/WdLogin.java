package com.jalnelix.login;

import com.alibaba.fastjson.JSONObject;

import standin.Settings;
import standin.SpaceServer;

/**
 * Stand-in for the host app's sign-in session (not served by any registry). The signed-in user is
 * the "login" section's userId in stubs/settings.json, read on every call (nobody is signed in
 * when it names no user); name and avatar come from that user on the "space" server stand-in.
 */
public class WdLogin {
    private static final WdLogin instance = new WdLogin();

    private WdLogin() {
    }

    public static WdLogin getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return loginUserId() != null;
    }

    /** A fresh copy each call, or null when nobody is signed in. */
    public UserInfo getUserInfo() {
        String userId = loginUserId();
        if (userId == null) {
            return null;
        }
        JSONObject user = SpaceServer.get().user(userId);
        UserInfo userInfo = new UserInfo();
        userInfo.userId = userId;
        userInfo.info = new Info();
        userInfo.info.userId = userId;
        userInfo.info.nickName = user != null ? user.getString("nickName") : userId;
        userInfo.info.headImgUrl = user != null ? user.getString("headImgUrl") : null;
        return userInfo;
    }

    private static String loginUserId() {
        String userId = Settings.section("login").getString("userId");
        return userId == null || userId.isEmpty() ? null : userId;
    }

    public static class UserInfo {
        public String userId;
        public Info info;
    }

    public static class Info {
        public String userId;
        public String nickName;
        public String headImgUrl;
    }
}
