package com.telmelio.zanzuba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.telmelio.stub.StubServer;
import com.telmelio.zanzuba.activity.StartActivity;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void freshInstallShowsTheGuideAndItsLastPageStartsAgain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager guide = (ViewPager) start.findViewById(R.id.vp_guide);
        assertEquals(3, guide.getAdapter().getCount());

        guide.setCurrentItem(2);

        assertTrue(start.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BaseCache.VersionCode, SharePreferencesUtils.get(start, "versionCode", 0));
    }

    @Test
    public void laterStartShowsTheSplashThenTheLoginScreen() throws Exception {
        SharePreferencesUtils.put(RuntimeEnvironment.getApplication(), "versionCode", BuildConfig.VERSION_CODE);
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.findViewById(R.id.iv_welcome) != null);

        Jobs.waitFor(() -> start.isFinishing());

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
