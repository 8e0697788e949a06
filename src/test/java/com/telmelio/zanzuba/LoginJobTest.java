package com.telmelio.zanzuba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telmelio.stub.StubServer;
import com.telmelio.tools.EncryptM;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.cache.BaseCache;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void loginThroughTheServerOpensTheMainScreen() throws Exception {
        String userId = StubServer.addAccount("13800000001", EncryptM.MD5("YOUR_KEY", "secret1"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Jobs.editText(login.findViewById(R.id.lm_user_name)).setText("13800000001");
        Jobs.editText(login.findViewById(R.id.lm_password)).setText("secret1");

        login.findViewById(R.id.btm_login).performClick();
        Jobs.waitFor(() -> login.isFinishing());

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userId, BaseCache.USER_ID);
        assertTrue(BaseCache.userInfo != null);
    }
}
