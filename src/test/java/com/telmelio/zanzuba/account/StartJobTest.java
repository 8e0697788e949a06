/*
 * Covers StartActivity's paths. A first run shows a three-page guide. A later start shows the
 * splash with the server's welcome image and goes to login. With saved credentials it logs in by
 * itself until the last login is more than a week old or the server refuses. Storing the app's own
 * version code in preferences is what makes a start count as later.
 */
package com.telmelio.zanzuba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.telmelio.stub.StubServer;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.SharePreferencesM;
import com.telmelio.zanzuba.BuildConfig;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.StartActivity;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 1, 2 and 4: first-run guide, splash with the welcome advert, auto-login. */
public class StartJobTest extends Jobs {

    @Before
    public void noUser() {
        Accounts.loggedOut();
    }

    /** A later start: the splash runs 3 s, then the next screen comes up. */
    private static String splashThenNext() throws Exception {
        // With the current version code stored, the guide is skipped and the splash runs.
        SharePreferencesUtils.put(RuntimeEnvironment.getApplication(), "versionCode", BuildConfig.VERSION_CODE);
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Jobs.waitFor(() -> start.isFinishing());
        // Returns the class name of the screen the splash starts next.
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallShowsTheGuideAndItsLastPageStartsAgain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager guide = (ViewPager) start.findViewById(R.id.vp_guide);
        // Nothing is stored yet, so the guide shows with its three pages.
        assertEquals(3, guide.getAdapter().getCount());

        // Reaching the last page, index 2, restarts StartActivity and stores the version code.
        guide.setCurrentItem(2);

        assertTrue(start.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BaseCache.VersionCode, SharePreferencesUtils.get(start, "versionCode", 0));
    }

    @Test
    public void splashShowsTheServersWelcomeAdvertThenTheLoginScreen() throws Exception {
        SharePreferencesUtils.put(RuntimeEnvironment.getApplication(), "versionCode", BuildConfig.VERSION_CODE);
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final ImageView welcome = (ImageView) start.findViewById(R.id.iv_welcome);

        Jobs.waitFor(() -> welcome.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) welcome.getDrawable()).getBitmap().getHeight() == 80);   // seed: welcome_1.png 45x80
        Jobs.waitFor(() -> start.isFinishing());

        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartLogsInWithTheSavedCredentialsUntilAWeekHasPassed() throws Exception {
        String id = StubServer.addAccount("13800000011", EncryptM.MD5("YOUR_KEY", "secret11"));
        // One real login saves the credentials and login time.
        final LoginActivity login = Accounts.clickLogin("13800000011", "secret11");
        Jobs.waitFor(() -> login.isFinishing());
        // Clearing the cache means any user present after the splash came from auto-login.
        Accounts.loggedOut();

        assertEquals(MainActivity.class.getName(), splashThenNext());
        assertEquals(id, BaseCache.USER_ID);
        assertTrue(BaseCache.userInfo != null);

        // 8 whole days exceeds a week, so auto-login is refused with a toast.
        String eightDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 8 * 86400000L));
        SharePreferencesM.put(login, "zanzhuba", "LASTLOGINTIME", eightDaysAgo);
        assertEquals(LoginActivity.class.getName(), splashThenNext());
        assertEquals("您长时间未登陆,请重新登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterStartKeepsAPasswordWithAnAmpersandAndGoesToLoginWhenRefused() throws Exception {
        // The saved form joins phone and password with &, so a password containing & must come
        // back whole.
        StubServer.addAccount("13800000012", EncryptM.MD5("YOUR_KEY", "pass&word12"));
        final LoginActivity login = Accounts.clickLogin("13800000012", "pass&word12");
        Jobs.waitFor(() -> login.isFinishing());
        Accounts.loggedOut();
        assertEquals(MainActivity.class.getName(), splashThenNext());

        LoginServerManager server = LoginServerManager.CreateLoginServerManeger();   // the password is reset elsewhere
        // A code is requested first so the stub has one to check in findPassword.
        server.getIdentifyingCodeForFindPwd(login, "13800000012");
        server.findPassword(login, "13800000012", EncryptM.MD5("YOUR_KEY", "newpass12"), StubServer.smsCode("13800000012"));
        Accounts.loggedOut();
        assertEquals(LoginActivity.class.getName(), splashThenNext());
        // The saved old password is now refused, and the server's reason is shown.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
