package com.telmelio.zanzuba.friends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.telmelio.tools.EncryptM;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.club.im.RongCloudEvent;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.bean.im.Friend;
import com.telmelio.zanzuba.manager.DynamicManager;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.ImServerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the friends tests share: the server stand-in, and steps. A user is {token, userId}, as login returns it. */
public abstract class Friends extends Jobs {

    static final ImServerManager IM = ImServerManager.CreateImServerManager();
    private static int next = 1000;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new account with a name, school (北京大学) and photo if given, logged in through the app's login code. */
    static String[] user(String name, String... headFid) {
        return loggedIn("1390000" + next++, EncryptM.MD5("YOUR_KEY", "pw"), "10001", name, headFid.length > 0 ? headFid[0] : "");
    }

    static void as(String[] u) {
        new LoginManager().dealLoginData(u);
    }

    /** b asks a to be friends, a agrees; a stays logged in. */
    static void friends(String[] a, String[] b) {
        as(b);
        IM.addFriend(app(), a[1], "hi");
        as(a);
        IM.agreeFriend(app(), b[1]);
    }

    /** Stores an image through the app's OSS client. */
    static void upload(String key) throws Exception {
        DynamicManager.getOss(app()).putObject(new PutObjectRequest("zanzhuba", key, new byte[]{1, 2, 3}));
    }

    /** RongCloudEvent set up by the application class anew (it is static; each test has a new application). */
    static RongCloudEvent events() throws Exception {
        Field f = RongCloudEvent.class.getDeclaredField("mRongCloudInstance");
        f.setAccessible(true);
        f.set(null, null);
        app().onCreate();
        return RongCloudEvent.getInstance();
    }

    /** The "+" popup of the club tab. */
    static View plus(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tbm_club)).getChildAt(1).performClick();
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The main screen on its club tab. */
    static MainActivity clubTab() throws Exception {
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.bmm_menu)).getChildAt(1).performClick();
        idle();
        return main;
    }

    /** The club tab's contacts, in order. */
    static List<String> contacts(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.de_ui_friend_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Friend) list.getAdapter().getItem(i)).getNickname());
        }
        return names;
    }

    /** The view of the screen showing exactly this text. */
    static View text(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
