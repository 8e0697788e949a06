package com.telmelio.zanzuba;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telmelio.stub.StubServer;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.LoginServerManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Test helpers: run the main looper while worker threads talk to the server stand-in. A test class that extends
 * this one runs under Robolectric with the server stand-in started for the class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Runs what is posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * A new account logged in through the app's login code (BaseCache then holds its token, id and profile); with a
     * collegeId, its profile is first completed there (name, headFid, sex 男). Returns {token, userId} as login gives them.
     */
    public static String[] loggedIn(String phone, String passwordHash, String collegeId, String name, String headFid) {
        Context app = RuntimeEnvironment.getApplication();
        StubServer.addAccount(phone, passwordHash);
        LoginServerManager server = LoginServerManager.CreateLoginServerManeger();
        String[] user = server.login(app, phone, passwordHash);
        new LoginManager().dealLoginData(user);
        if (collegeId != null) {
            server.perfectUserInfo(app, headFid, name, "男", collegeId);
        }
        BaseCache.userInfo = server.queryUserInfo(app, user[1]);
        return user;
    }

    /** The first EditText inside a compound control such as LoginInfoM. */
    public static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view under v showing exactly this text (e.g. a title bar's button), or null. */
    public static View withText(View v, String text) {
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
