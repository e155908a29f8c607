package com.fenvolin.qualator.buyer.login;

import android.app.Activity;

import com.jalnelix.login.WdLogin;

/**
 * Stand-in for the buyer app's login check (not served by any registry): signed in exactly when
 * the sign-in stand-in WdLogin is.
 */
public class AuthorityManager {

    private AuthorityManager() {
    }

    public static boolean isLogin(Activity activity) {
        return WdLogin.getInstance().isLogin();
    }
}
