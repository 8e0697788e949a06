/*
 * Follows a newly logged-in user with an incomplete profile. MainActivity forwards to
 * PerfectUserInfoActivity, where the test picks a head photo, types a name, chooses female and a
 * college, and submits. It then reads the profile back from StubServer and compares the served
 * head image byte for byte with the compressed local file. Last, it checks that a later
 * MainActivity no longer asks for the profile.
 */
package com.telmelio.zanzuba.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.telmelio.tools.EncryptM;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.login.PerfectUserInfoActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.bean.user.UserInfo;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.cache.Constant;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.telmelio.zanzuba.widget.SelectCollegeActivity;
import com.telmelio.zanzuba.widget.TextInputActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Job 8: complete the profile. */
public class ProfileJobTest extends Jobs {

    /** Runs the screen the activity started for a result, lets the test act on it, hands its result back. */
    private static <T extends Activity> T pick(Activity from, Class<T> screen, java.util.function.Consumer<T> act) throws Exception {
        // Takes the latest activity started for a result and checks its class. It builds that
        // activity with the same intent, lets act drive it and waits for it to finish. It then
        // hands the result code and intent back to from, as a real return would.
        IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        final T a = Robolectric.buildActivity(screen, asked.intent).setup().get();
        act.accept(a);
        Jobs.waitFor(() -> a.isFinishing());
        shadowOf(from).receiveResult(asked.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return a;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void newUserCompletesTheProfileAndIsNotAskedAgain() throws Exception {
        // A null collegeId skips profile completion, so the profile stays incomplete.
        String userId = Jobs.loggedIn("13800000031", EncryptM.MD5("YOUR_KEY", "secret31"), null, null, null)[1];
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PerfectUserInfoActivity.class.getName(), next.getComponent().getClassName());
        final PerfectUserInfoActivity profile = Robolectric.buildActivity(PerfectUserInfoActivity.class, next).setup().get();

        // A 640x480 JPEG in the public Pictures folder gives the image grid a photo to show.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        profile.findViewById(R.id.rl_head_photo).performClick();
        // The grid's result lists the chosen items; the first one's path is the cropped file.
        ImageGridActivity grid = pick(profile, ImageGridActivity.class, g -> shadowOf((GridView) g.findViewById(R.id.ip_grid)).performItemClick(1));
        File cropped = new File(((ArrayList<ImageItem>) shadowOf(grid).getResultIntent().getSerializableExtra("extra_result_items")).get(0).path);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, so the check needs no pixel memory.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        // The 640x480 source comes back 400x400, so the crop yields a 400-pixel square.
        assertEquals(400, size.outWidth);
        assertEquals(400, size.outHeight);

        profile.findViewById(R.id.rl_user_name).performClick();
        pick(profile, TextInputActivity.class, input -> {
            ((EditText) input.findViewById(R.id.et_input)).setText("小明&Co");
            Jobs.withText(input.getWindow().getDecorView(), "确定").performClick();
        });
        ((RadioButton) profile.findViewById(R.id.rb_sex_women)).performClick();
        profile.findViewById(R.id.rl_college).performClick();
        pick(profile, SelectCollegeActivity.class, select -> {
            ((EditText) select.findViewById(R.id.et_input_filter)).setText("复旦");
            ListView list = (ListView) select.findViewById(R.id.lv_select_college);
            try {
                // waitFor throws a checked Exception, which a Consumer cannot, so the failure is
                // rethrown as an AssertionError.
                Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The filter leaves exactly one row, so position 0 is that college.
            shadowOf(list).performItemClick(0);
        });

        Jobs.withText(profile.getWindow().getDecorView(), "完成").performClick();
        Jobs.waitFor(() -> profile.isFinishing());

        UserInfo saved = LoginServerManager.CreateLoginServerManeger().queryUserInfo(profile, userId);
        // getIsApply is what marks the profile as completed.
        assertTrue(saved.getIsApply());
        assertEquals("小明&Co", saved.getName());
        // The women radio button is saved as 女.
        assertEquals("女", saved.getSex());
        assertEquals("复旦大学", saved.getCollegeName());
        File compressed = new File(Constant.IMAGE_USER_HEAD_PHOTO, cropped.getName());   // the compressor keeps the name
        // The head image is fetched over HTTP from the URL that ImageUtil builds from headFid.
        try (InputStream served = new URL(ImageUtil.getUserImagePath(saved.getHeadFid())).openStream()) {
            assertArrayEquals(Files.readAllBytes(compressed.toPath()), readAll(served));
        }

        // The cache gets the completed profile, since MainActivity decides from it.
        BaseCache.userInfo = saved;
        // Clearing earlier started intents makes the null check see only what the later
        // MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.idle();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends at end of stream, when read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
