package com.telmelio.zanzuba.clubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.bean.im.Friend;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Helpers for the club tests. */
final class Clubs {

    private static int phone;

    private Clubs() {
    }

    /** A new account at 北京大学 (10001) with the name, logged in through the server. Returns the userId. */
    static String login(String name) {
        String userId = Jobs.loggedIn("137000" + String.format("%05d", ++phone), "pw", "10001", name, "")[1];
        // Robolectric's CookieManager cannot take the null that the club page's synCookies copies back when no cookie is set
        CookieManager.getInstance().setCookie("http://app.example:8180/", "s=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        return userId;
    }

    /** A 600x450 JPEG in the shared Pictures folder, where the image picker looks. */
    static String photo() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, "club" + System.nanoTime() + ".jpg");
        ImageIO.write(new BufferedImage(600, 450, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getAbsolutePath();
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent the activity last started for a result. */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Hands the finished child's result to the parent that started it with the intent. */
    static void back(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps a TitleBarM's right text (its second child). */
    static void right(Activity a, int titleBar) {
        ((ViewGroup) a.findViewById(titleBar)).getChildAt(1).performClick();
    }

    /** Waits for the first row of the list that matches, and returns its position. */
    private static int find(ListView list, Predicate<Object> match) throws Exception {
        int[] at = {-1};
        Jobs.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount() && at[0] < 0; i++)
                if (match.test(list.getAdapter().getItem(i))) at[0] = i;
            return at[0] >= 0;
        });
        return at[0];
    }

    /** Waits for the club tab's row with the name, and returns its position. */
    static int row(ListView list, String name) throws Exception {
        return find(list, item -> name.equals(((Friend) item).getNickname()));
    }

    /** The size ("WxH") of the image the image hosts serve at the path (an uploaded object). */
    static String served(String path) throws Exception {
        BufferedImage image = ImageIO.read(new URL("http://images.example" + path));
        return image.getWidth() + "x" + image.getHeight();
    }

    /** The screen's upload callback told of a service error on a worker thread, as the OSS client does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void uploadRefused(Activity screen) throws Exception {
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(screen.getClass().getName() + "$" + i);
            if (!OSSCompletedCallback.class.isAssignableFrom(c)) continue;
            Constructor<?> k = c.getDeclaredConstructors()[0];
            k.setAccessible(true);
            OSSCompletedCallback callback = (OSSCompletedCallback) k.newInstance(screen, "id");
            Thread t = new Thread(() -> callback.onFailure(null, null, new ServiceException(403, "AccessDenied", "AccessDenied", "1", "oss.example", "")));
            t.start();
            t.join();
            return;
        }
    }

    /** Waits for a row whose value (any key) is the text, then taps it. */
    static void tap(Activity a, int listId, String text) throws Exception {
        ListView list = (ListView) a.findViewById(listId);
        int at = find(list, item -> ((Map<?, ?>) item).containsValue(text));
        list.performItemClick(null, at, at);
    }
}
