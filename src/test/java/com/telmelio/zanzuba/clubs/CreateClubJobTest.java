/*
 * Robolectric tests of creating a club and of the province, city and school picker it uses. The
 * first test walks the whole flow from the club tab, picking a photo, a name and a school, and
 * checks the toast, the new row, the photo size on the image host and the club's listing under its
 * college. The second checks that a missing photo or a blank name is refused and that an upload
 * failure is reported. The last two drive the three-level picker. Each level is loaded from the
 * server and kept in shared preferences. Picking a higher row empties the levels below it, and a
 * late reply is shown only if its row is still the one picked.
 */
package com.telmelio.zanzuba.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.club.group.CreateGroupActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.bean.group.Group;
import com.telmelio.zanzuba.bean.im.Friend;
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;
import com.telmelio.zanzuba.widget.ThreeLevelLinkageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CreateClubJobTest extends Jobs {

    @Test
    public void createAClubFromTheClubTab() throws Exception {
        Clubs.login("阿明");
        Clubs.photo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Clubs.right(main, R.id.tbm_club);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mim_create_club_pop).performClick();
        // The popup item starts creation for a result, so the club tab can refresh once the screen
        // returns.
        Intent toCreate = Clubs.started(main);
        CreateGroupActivity create = Clubs.open(toCreate, CreateGroupActivity.class);

        create.findViewById(R.id.rl_head_photo).performClick();
        Intent toPicker = Clubs.started(create);
        ImageGridActivity grid = Clubs.open(toPicker, ImageGridActivity.class);
        GridView cells = (GridView) grid.findViewById(R.id.ip_grid);
        // Picks the picker grid's item at position 1.
        cells.performItemClick(null, 1, 1);
        Clubs.back(create, toPicker, grid);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("天文社");
        create.findViewById(R.id.et_select_college).performClick();
        Intent toSchool = Clubs.started(create);
        ThreeLevelLinkageActivity school = Clubs.open(toSchool, ThreeLevelLinkageActivity.class);
        // Each tap waits for its level to arrive from the server before clicking the row whose
        // value is the text.
        Clubs.tap(school, R.id.lv_first, "上海市");
        Clubs.tap(school, R.id.lv_second, "上海市");
        Clubs.tap(school, R.id.lv_third, "复旦大学");
        // Confirming returns the picked school, which the create screen then shows in its college
        // field.
        Clubs.right(school, R.id.tbm_three_level);
        Clubs.back(create, toSchool, school);
        assertEquals("复旦大学", ((EditText) create.findViewById(R.id.et_select_college)).getText().toString());

        Clubs.right(create, R.id.tbm_create_group);
        // Creation runs asynchronously and the screen finishes when it succeeds; its result is
        // then handed to the main screen.
        Jobs.waitFor(() -> create.isFinishing());
        Clubs.back(main, toCreate, create);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) main.findViewById(R.id.de_ui_friend_list);
        Friend club = (Friend) list.getAdapter().getItem(Clubs.row(list, "天文社"));
        // The chosen 600x450 photo is stored as 400x400 under groupHeadPhoto.
        assertEquals("400x400", Clubs.served("/groupHeadPhoto/" + club.getPortrait()));
        // Lists the clubs of college id 10246, page 1, 20 per page, with an empty keyword; the
        // loop ORs in each match, so one group with both the new club's id and name is enough.
        Group[] fudan = (Group[]) GroupServerManager.CreateGroupServerManager().getMyCollegeGroupList(main, "10246", 1, 20, "").getList();
        boolean atFudan = false;
        for (Group g : fudan) atFudan |= g.getGroupId().equals(club.getFriendId()) && g.getGroupName().equals("天文社");
        assertTrue(atFudan);
    }

    @Test
    public void createRefusesAMissingPhotoOrName() throws Exception {
        Clubs.login("阿明");
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        Clubs.right(create, R.id.tbm_create_group);
        // With nothing filled in, the photo is checked first.
        assertEquals("请选择一个头像", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.rl_head_photo).performClick();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem(Clubs.photo()));
        // Imitates the picker returning one image: result code 1004 with the list under
        // "extra_result_items".
        shadowOf(create).receiveResult(Clubs.started(create), 1004, new Intent().putExtra("extra_result_items", picked));
        ((EditText) create.findViewById(R.id.et_group_name)).setText("  ");
        Clubs.right(create, R.id.tbm_create_group);
        assertEquals("请输入社团名称", ShadowToast.getTextOfLatestToast());
        // Two toasts in all means each confirm showed one message and nothing else.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(create.isFinishing());
        // Fails the screen's upload callback on a worker thread; idling runs the toast it posts.
        Clubs.uploadRefused(create);
        Jobs.idle();
        assertEquals("上传失败,请重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schoolPickerLoadsEachLevelFromTheServerOnceAndClearsTheLevelsBelow() throws Exception {
        Clubs.login("阿明");
        ThreeLevelLinkageActivity school = Robolectric.buildActivity(ThreeLevelLinkageActivity.class).setup().get();
        ListView cities = (ListView) school.findViewById(R.id.lv_second), colleges = (ListView) school.findViewById(R.id.lv_third);
        Clubs.tap(school, R.id.lv_first, "广东省");
        Clubs.tap(school, R.id.lv_second, "广州市");
        // 广州市 has two schools; confirming before one is picked is refused.
        Jobs.waitFor(() -> colleges.getCount() == 2);
        Clubs.right(school, R.id.tbm_three_level);
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        ((ListView) school.findViewById(R.id.lv_first)).performItemClick(null, 2, 2);
        // Picking a province empties the city and school lists at once.
        assertEquals(0, cities.getCount() + colleges.getCount());

        // A second picker shows four provinces, and the cities of the province at position 2,
        // without any wait, so each level is fetched once and then read from what was stored.
        ThreeLevelLinkageActivity again = Robolectric.buildActivity(ThreeLevelLinkageActivity.class).setup().get();
        ListView provinces = (ListView) again.findViewById(R.id.lv_first);
        assertEquals(4, provinces.getCount());
        provinces.performItemClick(null, 2, 2);
        assertEquals(2, ((ListView) again.findViewById(R.id.lv_second)).getCount());
    }

    @Test
    public void schoolPickerShowsALateReplyOnlyForTheRowStillPickedAndAsksAgainForAnEmptyOne() throws Exception {
        Clubs.login("阿强");
        ThreeLevelLinkageActivity school = Robolectric.buildActivity(ThreeLevelLinkageActivity.class).setup().get();
        ListView provinces = (ListView) school.findViewById(R.id.lv_first), cities = (ListView) school.findViewById(R.id.lv_second),
                colleges = (ListView) school.findViewById(R.id.lv_third);
        Clubs.tap(school, R.id.lv_first, "广东省");
        Clubs.tap(school, R.id.lv_second, "深圳市");
        Clubs.tap(school, R.id.lv_third, "深圳大学");
        // Picking another city drops the school picked under 深圳市, so confirming must be refused.
        cities.performItemClick(null, 0, 0);   // 广州市, its colleges not loaded yet
        Clubs.right(school, R.id.tbm_three_level);
        assertFalse(school.isFinishing());
        // Waits until the reply of kind 3, the school list for 广州市, is queued but not yet run.
        replyQueued(school, 3);
        cities.performItemClick(null, 1, 1);   // back to 深圳市 before 广州市's colleges arrive
        // The queued 广州市 reply runs after 深圳市 is picked again, and the list keeps 深圳市's single
        // school, so a reply for a row no longer picked is not shown.
        Jobs.idle();
        assertEquals(1, colleges.getCount());

        provinces.performItemClick(null, 1, 1);   // 上海市, not loaded yet, then 广东省 again
        // Same check one level up: the 上海市 city reply (kind 2) arrives after 广东省 is picked again,
        // and 广东省's two cities stay.
        replyQueued(school, 2);
        provinces.performItemClick(null, 2, 2);
        Jobs.idle();
        assertEquals(2, cities.getCount());

        // Stores an empty list under this key, read before any fetch for the province.
        SharePreferencesUtils.put(school, "420000", "[]");   // an empty reply kept for 湖北省
        Clubs.tap(school, R.id.lv_first, "湖北省");
        // An empty stored list is fetched again, giving the one city the server has.
        Jobs.waitFor(() -> cities.getCount() == 1);
    }

    /** Waits (at most 15 s), without running it, until the picker's handler holds a reply of the kind. */
    private static void replyQueued(ThreeLevelLinkageActivity school, int what) throws Exception {
        // The picker's handler is private, so it is read by reflection.
        Field handler = ThreeLevelLinkageActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        for (int i = 0; i < 1500 && !((Handler) handler.get(school)).hasMessages(what); i++) Thread.sleep(10);
    }
}
