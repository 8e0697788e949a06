/*
 * Robolectric tests of the club info page, which is a WebView whose script calls back into the app
 * through the interface named "mContext". The first test joins a club found by search and checks
 * the application on the manager's side. The second covers the title-bar broadcast, link handling,
 * the back key and a failed upload. The third uploads a new club photo. Each test logs in through
 * Clubs.login, which replaces BaseCache.TOKEN, so club() and every later server call act as
 * whoever logged in last. Screens are chained by reading the intent a screen started, building its
 * target with Clubs.open, and handing the child's result back with Clubs.back.
 */
package com.telmelio.zanzuba.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.club.friend.AddFriendActivity;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.bean.im.Friend;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.javascript.JavaScriptInterface;
import com.telmelio.zanzuba.manager.ImManager;
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.model.ImServerManager;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.telmelio.zanzuba.widget.TextInputActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ClubPageJobTest extends Jobs {

    /**
     * The page loads this prefix plus the group id plus "?access_token=" plus the current token,
     * as the first test asserts.
     */
    private static final String PAGE = "http://app.example:8180/college_group/info/";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Creates a club at college "10001" (北京大学) with photo "old", owned by the account logged in
     * last, and returns its group id.
     */
    private String club(String name) {
        return GroupServerManager.CreateGroupServerManager().createGroup(app, name, "10001", "北京大学", "old");
    }

    /**
     * Through this shadow the tests read the last loaded URL, fetch the registered JavaScript
     * interface, push history entries and reach the WebViewClient.
     */
    private static ShadowWebView web(GroupInfoActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.wb_group_info));
    }

    @Test
    public void applyToJoinAClubFoundBySearch() throws Exception {
        Clubs.login("管理员");
        // The manager's token is saved here because the next login overwrites BaseCache.TOKEN; it
        // is put back later to read the manager's own new-friend list.
        String managerToken = BaseCache.TOKEN, gid = club("围棋研究会");
        String me = Clubs.login("小红");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Clubs.right(main, R.id.tbm_club);
        // The club tab's right title text opens a popup, so the join item is looked up in the
        // application's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mim_join_club_pop).performClick();
        AddFriendActivity search = Clubs.open(shadowOf(main).getNextStartedActivity(), AddFriendActivity.class);
        search.findViewById(R.id.rl_search).performClick();
        Jobs.editText(search.findViewById(R.id.lm_search)).setText("围棋研究");
        search.findViewById(R.id.rlm_search).performClick();
        // The search answers asynchronously; peek leaves the intent queued, so the next line still
        // receives it.
        Jobs.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);

        Intent toPage = shadowOf(search).getNextStartedActivity();
        assertEquals(gid, toPage.getStringExtra("groupId"));
        GroupInfoActivity page = Clubs.open(toPage, GroupInfoActivity.class);
        // The token in the URL is the current one, that of 小红.
        assertEquals(PAGE + gid + "?access_token=" + BaseCache.TOKEN, web(page).getLastLoadedUrl());
        ((JavaScriptInterface) web(page).getJavascriptInterface("mContext")).applyJoinGroup(gid);
        // applyJoinGroup opens the text input for the greeting off the calling thread, so the test
        // waits for the started-for-result intent.
        Jobs.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent toInput = Clubs.started(page);
        // The greeting is prefilled as "我是" followed by the applicant's name.
        assertEquals("我是小红", toInput.getStringExtra("inputContent"));
        TextInputActivity input = Clubs.open(toInput, TextInputActivity.class);
        Clubs.right(input, R.id.tbm_text_input);
        // Tapping the input's right text sets its result; handing it to the page makes the page
        // send the application.
        Clubs.back(page, toInput, input);
        Jobs.waitFor(() -> ShadowToast.showedToast("已申请加入该社团,等待社团管理员同意"));

        BaseCache.TOKEN = managerToken;
        // The manager's first new-friend row is the application; applyId joins the applicant's
        // userId and the group id with a comma.
        HashMap<String, String> row = ImManager.getNewFriendList(ImServerManager.CreateImServerManager().getNewFriendList(app)).get(0);
        assertEquals("groupother", row.get("applyType"));
        assertEquals(me + "," + gid, row.get("applyId"));
    }

    @Test
    public void pageShowsAndHidesTheTitleBarAndBackWalksItsHistory() throws Exception {
        Clubs.login("阿华");
        String gid = club("书法社");
        Intent intent = new Intent(app, GroupInfoActivity.class).putExtra("groupId", gid).putExtra("groupName", "书法社");
        ActivityController<GroupInfoActivity> screen = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup();
        GroupInfoActivity page = screen.get();
        // After pause, resume and pause again, no receiver for "hideTitleBar" may remain, so each
        // pause must undo the receiver its resume added; resume then registers it again for the
        // calls below.
        screen.pause().resume().pause();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("hideTitleBar")).isEmpty());
        screen.resume();
        JavaScriptInterface js = (JavaScriptInterface) web(page).getJavascriptInterface("mContext");
        View title = page.findViewById(R.id.tbm_group_info);
        js.hideTitleBar();
        // Visibility changes after the call returns, so each state is waited for.
        Jobs.waitFor(() -> title.getVisibility() == View.GONE);
        js.showTitleBar();
        Jobs.waitFor(() -> title.getVisibility() == View.VISIBLE);

        String start = web(page).getLastLoadedUrl();
        WebView view = (WebView) page.findViewById(R.id.wb_group_info);
        // Two history entries let the WebView go back exactly once.
        web(page).pushEntryToHistory(start);
        web(page).pushEntryToHistory(PAGE + "members");
        // A link under PAGE is loaded in the WebView itself, while the other host is opened by
        // starting an activity with the URL as its data.
        web(page).getWebViewClient().shouldOverrideUrlLoading(view, PAGE + "members");
        web(page).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/x");
        assertEquals(PAGE + "members", web(page).getLastLoadedUrl());
        assertEquals("http://other.example/x", shadowOf(page).getNextStartedActivity().getDataString());
        // The first back press walks the WebView history back to the start page and keeps the
        // screen open; the second, with no history left, finishes it.
        back(page);
        assertEquals(start, view.getUrl());
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());
        // Fails the page's upload callback on a worker thread; idling lets the toast it posts run
        // on the main looper.
        Clubs.uploadRefused(page);
        Jobs.idle();
        assertEquals("上传失败,请重试!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A back press is sent as a key-down followed by a key-up.
     */
    private static void back(GroupInfoActivity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void managerUploadsANewClubPhotoFromThePage() throws Exception {
        Clubs.login("阿强");
        String gid = club("桥牌社");
        // Puts a 600x450 JPEG where the image picker finds it.
        Clubs.photo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.de_ui_friend_list);
        // Waits for the club's row, then clicks it with a real row view.
        int at = Clubs.row(list, "桥牌社");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        GroupInfoActivity page = Clubs.open(shadowOf(main).getNextStartedActivity(), GroupInfoActivity.class);

        ((JavaScriptInterface) web(page).getJavascriptInterface("mContext")).uploadGroupHeadPhoto();
        // The photo picker is started asynchronously after the script call.
        Jobs.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent toPicker = Clubs.started(page);
        ImageGridActivity grid = Clubs.open(toPicker, ImageGridActivity.class);
        ((GridView) grid.findViewById(R.id.ip_grid)).performItemClick(null, 1, 1);
        // Returning the picker's result starts the upload; the page reports success by loading a
        // javascript: URL.
        Clubs.back(page, toPicker, grid);
        Jobs.waitFor(() -> web(page).getLastLoadedUrl().startsWith("javascript:"));

        // Takes the text between the single quotes, e.g. "...CallBack('abc')" gives "abc", the
        // uploaded photo id; the next line checks the whole URL against it.
        String id = web(page).getLastLoadedUrl().replaceAll(".*'(.*)'.*", "$1");
        assertEquals("javascript:zui.plus.uploadGroupHeadPhotoCallBack('" + id + "')", web(page).getLastLoadedUrl());
        // The 600x450 source is served as 400x400, so the page resizes before uploading.
        assertEquals("400x400", Clubs.served("/groupHeadPhoto/" + id));
        // RongIM's getGroupInfo is not public, so it is reached by reflection; invoking it on null
        // works because it is static.
        Method info = RongIM.class.getDeclaredMethod("getGroupInfo", String.class);
        info.setAccessible(true);
        assertEquals(ImageUtil.getGroupImagePath(id), ((Group) info.invoke(null, gid)).getPortraitUri().toString());
        // The club tab refreshes on its own, so the row's portrait is polled until it holds the
        // new id.
        Jobs.waitFor(() -> id.equals(((Friend) list.getAdapter().getItem(Clubs.row(list, "桥牌社"))).getPortrait()));
    }
}
