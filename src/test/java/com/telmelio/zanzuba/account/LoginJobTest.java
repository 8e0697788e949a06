/*
 * Drives LoginActivity against StubServer: a correct login, a wrong password, a malformed phone,
 * guest entry and an unreachable server. A last test sends a request with an unknown token while a
 * BaseFragment is attached and expects the server's notice as a toast. Most tests wait on the main
 * looper for the outcome.
 */
package com.telmelio.zanzuba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.telmelio.stub.StubServer;
import com.telmelio.tools.DateM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.SharePreferencesM;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseFragment;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.model.LoginServerManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 5 and 9: log in, browse as a guest, server notices. */
public class LoginJobTest extends Jobs {

    private static final String CONNECT_ERROR = "服务器连接异常，请检查您的网络设置或稍后重试！";

    @Before
    public void noUser() {
        Accounts.loggedOut();
    }

    @Test
    public void loginThroughTheServerOpensTheMainScreenAndSavesTheCredentials() throws Exception {
        // The stub stores the MD5 of the password, while the user types the plain one, so login
        // must hash before sending.
        String userId = StubServer.addAccount("13800000001", EncryptM.MD5("YOUR_KEY", "secret1"));
        final LoginActivity login = Accounts.clickLogin("13800000001", "secret1");
        // The outcome arrives on the main looper, which waitFor keeps idling until the screen
        // closes.
        Jobs.waitFor(() -> login.isFinishing());

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userId, BaseCache.USER_ID);
        assertTrue(BaseCache.userInfo != null);
        // The saved entry keeps the plain password, joined to the phone with & and DES-encrypted
        // under the same key.
        String saved = SharePreferencesM.get(login, "zanzhuba", "USERANDPASSWORD", "").toString();
        assertEquals("13800000001&secret1", EncryptM.desDec("YOUR_KEY", saved));
        // A last-login time written just now is 0 whole days from now.
        assertEquals(0, DateM.getDiffDate(SharePreferencesM.get(login, "zanzhuba", "LASTLOGINTIME", "").toString(), DateM.getNow()));
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        StubServer.addAccount("13800000002", EncryptM.MD5("YOUR_KEY", "secret2"));
        LoginActivity login = Accounts.clickLogin("13800000002", "secret9");
        // The toast text is the server's own reason, not one the app composes.
        Jobs.waitFor(() -> ShadowToast.showedToast("手机号或密码错误"));
        assertFalse(login.isFinishing());
        assertNull(BaseCache.USER_ID);
    }

    @Test
    public void malformedPhoneShowsAToastAndSendsNothing() {
        LoginActivity login = Accounts.clickLogin("1380000000", "secret1");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());   // the loading dialog opens only with a request
        assertFalse(login.isFinishing());
    }

    @Test
    public void guestOpensTheMainScreenWithNoUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btm_casual_stroll).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Jobs.idle();
        assertNull(shadowOf(main).getNextStartedActivity());   // no profile to complete
        assertNull(BaseCache.USER_ID);
        assertNull(BaseCache.userInfo);
    }

    @Test
    public void unreachableServerShowsTheConnectionToast() throws Exception {
        // @BeforeClass starts StubServer only once per class, so it is restarted in finally for
        // the tests that follow.
        StubServer.stop();
        try {
            // The phone and password pass the local checks, so a request is actually sent and
            // fails.
            Accounts.clickLogin("13800000003", "secret3");
            Jobs.waitFor(() -> ShadowToast.showedToast(CONNECT_ERROR));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void fragmentShowsTheServersReason() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is given the activity and added in a transaction; idle runs the pending
        // commit.
        BaseFragment fragment = new BaseFragment();
        fragment.setActivity(activity);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commit();
        Jobs.idle();
        // A token the stub does not know makes it refuse the query with an expiry notice.
        BaseCache.TOKEN = "no-such-token";
        // The query runs on its own thread so that the test thread can keep idling the main looper
        // while it waits for the toast.
        new Thread(() -> LoginServerManager.CreateLoginServerManeger().queryUserInfo(activity, "100001")).start();
        Jobs.waitFor(() -> ShadowToast.showedToast("登录已失效,请重新登录"));
    }
}
