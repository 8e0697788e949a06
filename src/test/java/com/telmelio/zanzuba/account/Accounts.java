package com.telmelio.zanzuba.account;

import android.app.Activity;

import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.cache.BaseCache;

import org.robolectric.Robolectric;

/** Steps the account tests share. */
final class Accounts {

    private Accounts() {
    }

    /** No one logged in (BaseCache outlives a test). */
    static void loggedOut() {
        BaseCache.userInfo = null;
        BaseCache.TOKEN = null;
        BaseCache.USER_ID = null;
    }

    /** LoginActivity with the phone and password typed in and btm_login clicked. */
    static LoginActivity clickLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.lm_user_name, phone);
        type(login, R.id.lm_password, password);
        login.findViewById(R.id.btm_login).performClick();
        return login;
    }

    static void type(Activity a, int id, String text) {
        Jobs.editText(a.findViewById(id)).setText(text);
    }
}
