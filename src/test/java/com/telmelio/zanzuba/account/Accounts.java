package com.telmelio.zanzuba.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmelio.stub.StubServer;
import com.telmelio.tools.EncryptM;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.LoginServerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** A new account logged in through the app's login code; returns its user id. */
    static String loggedIn(String phone, String password) {
        String id = StubServer.addAccount(phone, EncryptM.MD5("YOUR_KEY", password));
        Context c = RuntimeEnvironment.getApplication();
        LoginServerManager server = LoginServerManager.CreateLoginServerManeger();
        new LoginManager().dealLoginData(server.login(c, phone, EncryptM.MD5("YOUR_KEY", password)));
        BaseCache.userInfo = server.queryUserInfo(c, id);
        return id;
    }

    /** LoginActivity with the phone and password typed in and btm_login clicked. */
    static LoginActivity clickLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.lm_user_name, phone);
        type(login, R.id.lm_password, password);
        login.findViewById(R.id.btm_login).performClick();
        return login;
    }

    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        Jobs.editText(a.findViewById(id)).setText(text);
    }

    /** The visible view showing exactly this text (e.g. a title bar's button). */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
