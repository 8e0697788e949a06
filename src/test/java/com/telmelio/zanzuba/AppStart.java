/*
 * Walks the app's screen chain under Robolectric, starting from the launcher intent. It builds
 * each activity, prints the visible texts of its view tree and pages through any guide pager. It
 * then runs the main looper until the activity finishes or 6 s pass, and follows the next activity
 * it started. StubServer runs for the whole walk and is stopped in finally, even if a screen
 * throws.
 */
package com.telmelio.zanzuba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmelio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): runs the app as Android launches it, with the server stand-in running,
 * and prints each screen that comes up with the texts it shows. Run by name only; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The cap of 8 screens ends the walk if screens keep starting each other.
            for (int screen = 0; intent != null && screen < 8; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("== screen: " + activity.getClass().getSimpleName());
                printTexts(activity.getWindow().getDecorView(), "   ");
                ViewPager guide = (ViewPager) activity.findViewById(R.id.vp_guide);
                // Page 0 is already showing, so the loop starts at 1; with 3 pages it selects
                // pages 1 and 2.
                for (int page = 1; guide != null && page < guide.getAdapter().getCount(); page++) {
                    System.out.println("   (swipe to guide page " + (page + 1) + ")");
                    guide.setCurrentItem(page);
                }
                long end = System.currentTimeMillis() + 6000;
                // The wait ends silently on timeout; nothing is asserted, the walk just moves on.
                while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                // Returns null when the screen started nothing, which ends the loop.
                intent = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            StubServer.stop();
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed unchanged, so nested texts print as one flat list.
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
