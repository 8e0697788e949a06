package com.telmelio.zanzuba.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.dd.CircularProgressButton;
import com.handmark.pulltorefresh.library.*;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.*;
import com.telmelio.controls.*;
import com.telmelio.stub.StubServer;
import com.telmelio.tools.*;
import com.telmelio.zanzuba.*;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.appmarket.AppDetailsActivity;
import com.telmelio.zanzuba.activity.appmarket.AppMarketActivity;
import com.telmelio.zanzuba.activity.club.activity.ActivityListActivity;
import com.telmelio.zanzuba.activity.club.group.*;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.activity.usercenter.*;
import com.telmelio.zanzuba.bean.appmarket.AppInfos;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.javascript.JavaScriptInterface;
import com.telmelio.zanzuba.model.*;
import com.telmelio.zanzuba.receiver.AppDownLoadCompleteReceiver;
import com.telmelio.zanzuba.sqlite.DataBaseHelper;
import com.telmelio.zanzuba.utils.DownLoadUtil;
import com.telmelio.zanzuba.widget.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;

/** Issue 4: main shell, update, push, home tab, joining a club, check-in, app market, the 我 tab and its page bridge. */
public class HomeJobsTest extends Jobs {

    private static final String PAGE = "PARAM_LOAD_USER_CENTER_URL";
    private static int phone;

    @After
    public void restoreVersion() {
        BaseCache.VersionCode = BuildConfig.VERSION_CODE;
    }

    /** Logs a new account in, its profile at the college (none if null); returns the userId. */
    static String login(String collegeId) {
        return loggedIn("139" + String.format("%08d", ++phone), "pw", collegeId, "小明", "")[1];
    }

    static MainActivity main(String collegeId) {
        login(collegeId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Checks the next screen started, and an extra if not null. */
    static Intent opened(Activity from, Class<?> screen, String extra, String value) {
        return is(shadowOf(from).getNextStartedActivity(), screen, extra, value);
    }

    static Intent is(Intent intent, Class<?> screen, String extra, String value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) assertEquals(value, intent.getStringExtra(extra));
        return intent;
    }

    /** A list's rows without the pull-to-refresh header and footer. */
    static ListAdapter rows(View list) {
        ListAdapter a = ((ListView) list).getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Scrolls to the end of the list. */
    static void end(PullToRefreshListView list) {
        ListView v = list.getRefreshableView();
        list.onScroll(v, 0, v.getCount(), v.getCount());
        list.onScrollStateChanged(v, 0);
    }

    /** Pulls the list down. */
    @SuppressWarnings("unchecked")
    static void refresh(PullToRefreshListView list) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(list)).onRefresh(list);
    }

    /** The id in the app's app_download table: of its only row, app01's, or -1. */
    static long downloadId(Context context) {
        SQLiteDatabase db = new DataBaseHelper(context, "zanzhuba.db", BaseCache.VersionCode).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT apkId, downloadId FROM app_download", null)) {
            assertTrue(c.getCount() < 2);
            if (!c.moveToFirst()) return -1;
            assertEquals("app01", c.getString(0));
            return c.getLong(1);
        } finally {
            db.close();
        }
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Fails unless the server serves the url. */
    static void served(String url) throws Exception {
        new URL(url).openStream().close();
    }

    // ---- main shell ----

    @Test
    public void tabsSwitchAndACurrentAppGetsNoPrompt() throws Exception {
        BaseCache.VersionCode = 2016101001;
        MainActivity main = main("10246");
        BottomMuteM bar = (BottomMuteM) main.findViewById(R.id.bmm_menu);
        int[] frags = {R.id.fm_home_page, R.id.fm_club, R.id.fm_dynamic, R.id.fm_user_center};
        String[] icons = {"home_page", "club", "dynamic", "user_center"};
        for (int tab : new int[]{0, 3, 1}) {
            if (tab > 0) bar.getChildAt(tab).performClick();
            idle();
            String labels = "";
            for (int i = 0; i < 4; i++) {
                MenuItemM item = (MenuItemM) bar.getChildAt(i);
                TextView text = (TextView) item.getChildAt(1);
                labels += text.getText();
                assertEquals(i != tab, main.getSupportFragmentManager().findFragmentById(frags[i]).isHidden());
                assertEquals("icon_" + icons[i] + (i == tab ? "_selected" : ""), main.getResources().getResourceEntryName(
                        shadowOf(((ImageView) item.getChildAt(0)).getDrawable()).getCreatedFromResId()));
                assertEquals(main.getResources().getColor(i == tab ? R.color.mainColor : R.color.text), text.getCurrentTextColor());
            }
            assertEquals("首页社团动态我", labels);
        }
        waitFor(() -> main.findViewById(R.id.rl_my_college_group_list).getVisibility() == View.VISIBLE);
        Thread.sleep(300);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        BaseCache.UPDATE_DOWNLOAD_ID = "";
        MainActivity main = main("10246");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("版本更新", text(box.getChildAt(0)));
        assertEquals("1. 新增每日签到\n2. 修复已知问题", text(box.getChildAt(1)));
        Button update = (Button) box.getChildAt(3);
        assertEquals("立即更新", text(update));
        long app = DownLoadUtil.getInstance(main).downLoad("微信", "http://static.downloads.example/download/appmarket/app01.apk");

        update.performClick();

        ProgressBar progress = (ProgressBar) box.getChildAt(2);
        assertTrue(prompt.isShowing());
        assertEquals(View.VISIBLE, progress.getVisibility());
        long id = Long.parseLong(BaseCache.UPDATE_DOWNLOAD_ID);
        ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals("http://static.downloads.example/download/app/zanzuba-1.1.0.apk", request.getUri().toString());
        request.setTotalSize(8000);
        ShadowDownloadManager.ShadowRequest earlier = shadowOf(downloads.getRequest(app));   // the app's download ends first
        earlier.setTotalSize(10);
        earlier.setBytesSoFar(10);
        earlier.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        for (long[] bytesAndShown : new long[][] {{1000, 12}, {5000, 62}, {8000, 100}}) {
            request.setBytesSoFar(bytesAndShown[0]);
            main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
            idle();
            assertEquals(bytesAndShown[1], progress.getProgress());
        }

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        main.sendBroadcast(done);
        idle();
        assertInstallStarted(main);
        BaseCache.UPDATE_DOWNLOAD_ID = "";   // a new process knows only the database
        new AppDownLoadCompleteReceiver().onReceive(main.getApplication(), done);
        assertInstallStarted(main);
    }

    @Test
    public void aPushNoticeOpensTheNoticePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.igexin.sdk.action.zanzuba").setPackage(app.getPackageName()).putExtra("action", 10001)
                .putExtra("payload", "{\"code\":1003,\"title\":\"社团通知\",\"content\":\"周五晚七点开会\"}".getBytes()));
        idle();

        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1003);
        assertEquals("社团通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("周五晚七点开会", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        n.contentIntent.send();
        is(shadowOf(app).getNextStartedActivity(), UserCenterCommonActivity.class, PAGE,
                "http://student.service.example:8180/ucenter/notice_list.page");
    }

    static void assertInstallStarted(Activity activity) {
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // ---- home tab ----

    @Test
    public void aChosenSchoolTitlesThePageAndReloadsTheLists() throws Exception {
        MainActivity main = main("10246");
        TitleBarM title = (TitleBarM) main.findViewById(R.id.tbm_home_page);
        waitForLists(main, 1, 2);

        SelectCollegeActivity colleges = pickSchool(main);
        ((EditText) colleges.findViewById(R.id.et_input_filter)).setText("北京");
        ListView list = (ListView) colleges.findViewById(R.id.lv_select_college);
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        chosen(main, colleges);
        assertEquals("北京大学", title.getLeftText());
        waitForLists(main, 3, 5);

        colleges = pickSchool(main);
        ((TitleBarM) colleges.findViewById(R.id.tbm_select_college)).getChildAt(0).performClick();
        chosen(main, colleges);
        assertEquals("选择学校", title.getLeftText());
        waitForLists(main, 1, 2);
    }

    @Test
    public void theBannerMenuAndRowsOpenTheirScreens() throws Exception {
        MainActivity main = main("10246");
        LoopImageM banner = (LoopImageM) main.findViewById(R.id.lim_home_page);
        waitForLists(main, 1, 2);
        waitFor(() -> banner.getAdapter().getCount() == 3);

        banner.setCurrentItem(1, false);
        banner.getChildAt(0).performClick();
        opened(main, UserCenterCommonActivity.class, PAGE, "http://app.example:8180/act/view/2.page");
        int[] views = {R.id.mim_group, R.id.tv_group_more, R.id.mim_activity, R.id.tv_activity_more, R.id.mim_app, R.id.mim_try_products};
        Class<?>[] screens = {GroupListActivity.class, GroupListActivity.class, ActivityListActivity.class, ActivityListActivity.class,
                AppMarketActivity.class, UserCenterCommonActivity.class};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            opened(main, screens[i], i < 4 ? "collegeName" : null, "选择学校");
        }
        shadowOf((ListView) main.findViewById(R.id.lv_group)).performItemClick(0);
        opened(main, GroupInfoActivity.class, "groupId", "g2001");
        shadowOf((ListView) main.findViewById(R.id.lv_activity)).performItemClick(1);
        opened(main, UserCenterCommonActivity.class, PAGE, "http://app.example:8180/act/view/act2002.page");
    }

    @Test
    public void theActivityListPagesAndRefreshes() throws Exception {
        login("10246");
        Intent intent = new Intent().putExtra("collegeId", "10001").putExtra("collegeName", "北京大学");
        PullToRefreshListView list = (PullToRefreshListView) Robolectric.buildActivity(ActivityListActivity.class, intent)
                .setup().get().findViewById(R.id.plv_activity);
        waitFor(() -> rows(list.getRefreshableView()).getCount() == 20);

        end(list);
        waitFor(() -> rows(list.getRefreshableView()).getCount() == 22);
        end(list);
        assertEquals("没有更多信息了,请下拉刷新试试~~~", ShadowToast.getTextOfLatestToast());
        refresh(list);
        waitFor(() -> rows(list.getRefreshableView()).getCount() == 20);
    }

    @Test
    public void joiningAClubFromAPageReachesItsManager() throws Exception {
        login("10246");
        String managerToken = BaseCache.TOKEN;
        String clubId = GroupServerManager.CreateGroupServerManager().createGroup(null, "围棋社", "10246", "复旦大学", "go.png");
        MainActivity main = main("10246");

        bridge(main).joinGroup(clubId);
        ShadowActivity.IntentForResult input = picked(main, TextInputActivity.class);
        assertEquals("我是小明", input.intent.getStringExtra("inputContent"));
        assertEquals(1, input.requestCode);
        TextInputActivity text = Robolectric.buildActivity(TextInputActivity.class, input.intent).setup().get();
        ((EditText) text.findViewById(R.id.et_input)).setText("我是小明，想学围棋");
        ((TitleBarM) text.findViewById(R.id.tbm_text_input)).getChildAt(1).performClick();
        shadowOf(main).receiveResult(input.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());

        waitFor(() -> ShadowToast.showedToast("已申请加入该社团,等待社团管理员同意"));
        BaseCache.TOKEN = managerToken;
        String applies = ImServerManager.CreateImServerManager().getNewFriendList(main);
        assertTrue(applies, applies.contains("groupother") && applies.contains("我是小明，想学围棋"));
    }

    @Test
    public void checkInMarksTodayAndTheServerKeepsIt() throws Exception {
        MainActivity main = main("10246");
        ((TitleBarM) main.findViewById(R.id.tbm_home_page)).getChildAt(1).performClick();
        Intent open = opened(main, SignActivity.class, null, null);
        GridView grid = (GridView) Robolectric.buildActivity(SignActivity.class, open).setup().get().findViewById(R.id.gv_sign);
        int blanks = DateM.getWeekOne(), today = 6 + blanks + DateM.getNowDate();
        waitFor(() -> grid.getAdapter().getCount() == 7 + blanks + DateM.getCurrentMonthDay());
        String head = "";
        for (int i = 0; i <= 7 + blanks; i++) head += cell(grid, i) + ",";
        assertEquals("日,一,二,三,四,五,六," + new String(new char[blanks]).replace("\0", ",") + "1,", head);
        assertEquals(DateM.getNowDate() + "", cell(grid, today));

        ((TitleBarM) grid.getRootView().findViewById(R.id.tbm_sign)).getChildAt(1).performClick();
        waitFor(() -> cell(grid, today).equals(DateM.getNowDate() + "-"));

        GridView again = (GridView) Robolectric.buildActivity(SignActivity.class, open).setup().get().findViewById(R.id.gv_sign);
        waitFor(() -> again.getAdapter().getCount() > today && cell(again, today).equals(DateM.getNowDate() + "-"));
    }

    @Test
    public void aClosedMainScreenTakesNoMoreBroadcastsFromThePages() {
        login("10246");
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shell.get();
        WebView root = (WebView) main.findViewById(R.id.wb_user_center);
        root.loadUrl("javascript:zui.plus.other('')");
        shell.pause().stop().destroy();

        bridge(main).joinGroup("g2001");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("action_reload_root_page"));
        idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("javascript:zui.plus.other('')", shadowOf(root).getLastLoadedUrl());
    }

    /** A cell's text, with "-" when it is marked as signed. */
    private static String cell(GridView grid, int i) {
        TextView v = (TextView) grid.getAdapter().getView(i, null, grid);
        boolean marked = v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() != 0;
        return v.getText() + (marked ? "-" : "");
    }

    private static SelectCollegeActivity pickSchool(MainActivity main) {
        ((TitleBarM) main.findViewById(R.id.tbm_home_page)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = picked(main, SelectCollegeActivity.class);
        assertEquals(2, pick.requestCode);
        return Robolectric.buildActivity(SelectCollegeActivity.class, pick.intent).setup().get();
    }

    private static void chosen(MainActivity main, SelectCollegeActivity colleges) {
        shadowOf(main).receiveResult(colleges.getIntent(), shadowOf(colleges).getResultCode(), shadowOf(colleges).getResultIntent());
    }

    private static void waitForLists(MainActivity main, int clubs, int activities) throws Exception {
        View groups = main.findViewById(R.id.lv_group), acts = main.findViewById(R.id.lv_activity);
        waitFor(() -> rows(groups) != null && rows(groups).getCount() == clubs && groups.isShown()
                && rows(acts) != null && rows(acts).getCount() == activities && acts.isShown());
    }

    // ---- app market ----

    private AppMarketActivity market;
    private PullToRefreshListView list;
    private ActivityController<AppDetailsActivity> shown;

    @Test
    public void aRowDownloadsCancelsAndInstalls() throws Exception {
        String userId = market();
        end(list);
        waitFor(() -> rows(list.getRefreshableView()).getCount() == 17);
        Button button = button(0);
        assertEquals("安装", text(button));

        button.performClick();
        assertEquals("下载中", text(button));
        ShadowDownloadManager downloads = shadowOf(market.getSystemService(DownloadManager.class));
        assertEquals("http://static.downloads.example/download/appmarket/app01.apk",
                shadowOf(downloads.getRequest(downloadId(market))).getUri().toString());
        button.performClick();
        assertEquals("安装", text(button));
        assertEquals(0, downloads.getRequestCount());
        assertEquals(-1, downloadId(market));

        button.performClick();
        idle();
        complete(market, downloadId(market));
        assertInstallStarted(market);
        waitFor(() -> StubServer.downloadedApps(userId).equals(Arrays.asList("app01")));
        assertEquals("安装", text(button(0)));
        button(16).performClick();
        opened(market, UserCenterCommonActivity.class, PAGE, "http://app.example:8180/trail/index.page");
    }

    @Test
    public void detailsDownloadCancelAndHandTheStateBack() throws Exception {
        String userId = market();
        for (int i = 0; i < 3; i++) button(0).performClick();   // download, cancel, download: an id that is not 0
        idle();
        long listId = downloadId(market);
        shadowOf(list.getRefreshableView()).performItemClick(1);
        ShadowActivity.IntentForResult open = shadowOf(market).getNextStartedActivityForResult();
        assertEquals(202, open.requestCode);

        AppDetailsActivity details = details(open.intent);
        assertEquals("下载安装送10积分", text(details.findViewById(R.id.tv_app_price)));
        LinearLayout shots = (LinearLayout) details.findViewById(R.id.ll_app_details);
        assertEquals(2, shots.getChildCount());
        shots.getChildAt(1).performClick();
        Intent preview = opened(details, ImagePreviewActivity.class, null, null);
        assertEquals(1, preview.getIntExtra("selected_image_position", -1));
        assertTrue(((ImageItem) ((List<?>) preview.getSerializableExtra("extra_image_items")).get(1)).path.endsWith("/app01_2.png"));
        assertEquals(listId, back(details).getLongExtra("downloadId", 0));

        details = details(open.intent);
        CircularProgressButton button = (CircularProgressButton) details.findViewById(R.id.btn_app_download);
        ShadowDownloadManager downloads = shadowOf(details.getSystemService(DownloadManager.class));
        for (int i = 0; i < 3; i++) {   // cancels the list's download, downloads, cancels
            button.performClick();
            assertEquals(i % 2, downloads.getRequestCount());
            assertEquals(i % 2 * 50, button.getProgress());
        }
        assertEquals(-1, downloadId(details));

        button.performClick();
        complete(details, downloadId(details));
        assertInstallStarted(details);
        waitFor(() -> StubServer.downloadedApps(userId).equals(Arrays.asList("app01")));
        assertEquals("下载中", text(button(0)));
        shadowOf(market).receiveResult(open.intent, 202, back(details));
        assertEquals("安装", text(button(0)));
        button.performClick();   // a new download, as the list's 安装 starts
        assertEquals(50, button.getProgress());
    }

    @Test
    public void detailsThatFailToLoadStillDownloadAndGoBack() throws Exception {
        login("10246");
        AppInfos gone = new AppInfos();   // taken off the market after the list loaded
        gone.setAppId("app99");
        gone.setAppName("旧应用");
        gone.setApkFid("app99.apk");
        shown = Robolectric.buildActivity(AppDetailsActivity.class, new Intent().putExtra("AppInfos", gone)).setup();
        AppDetailsActivity details = shown.get();
        waitFor(() -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        details.findViewById(R.id.btn_app_download).performClick();
        Intent result = back(details);
        assertEquals("app99", result.getStringExtra("appId"));
        assertEquals(2, result.getIntExtra("installStatus", 0));
        DownloadManager.Request request = shadowOf(details.getSystemService(DownloadManager.class)).getRequest(result.getLongExtra("downloadId", 0));
        assertEquals("http://static.example/download/appmarket/app99.apk", shadowOf(request).getUri().toString());
    }

    private String market() throws Exception {
        String userId = login("10246");
        market = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        list = (PullToRefreshListView) market.findViewById(R.id.plv_app_market);
        waitFor(() -> rows(list.getRefreshableView()).getCount() == 15);
        return userId;
    }

    /** Opens the details as Android does, with the list's AppInfos copied through a parcel. */
    private AppDetailsActivity details(Intent intent) throws Exception {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shown = Robolectric.buildActivity(AppDetailsActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        TextView intro = (TextView) shown.get().findViewById(R.id.tv_app_descript);
        waitFor(() -> "微信：聊天、朋友圈。".equals(text(intro)));
        return shown.get();
    }

    /** The title's 返回; returns the result for the list. */
    private Intent back(AppDetailsActivity details) {
        ((TitleBarM) details.findViewById(R.id.tbm_app_market)).getChildAt(0).performClick();
        assertEquals(202, shadowOf(details).getResultCode());
        shown.pause();
        return shadowOf(details).getResultIntent();
    }

    private Button button(int row) {
        ListView rows = list.getRefreshableView();
        return (Button) rows(rows).getView(row, null, rows).findViewById(R.id.btn_app_download);
    }

    private static void complete(Activity activity, long id) {
        shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    // ---- the 我 tab ----

    private static final String ROOT = "http://portal.example:8180/ucenter", A = ROOT + "/wallet.page", B = ROOT + "/bill.page";

    @Test
    public void theMeTabLoadsThePageWithTheToken() {
        MainActivity main = main("10246");
        ((BottomMuteM) main.findViewById(R.id.bmm_menu)).getChildAt(3).performClick();
        WebView root = (WebView) main.findViewById(R.id.wb_user_center);
        assertEquals(ROOT + "?access_token=" + BaseCache.TOKEN, shadowOf(root).getLastLoadedUrl());
        assertTrue(shadowOf(root).getJavascriptInterface("mContext") instanceof JavaScriptInterface);
        TitleBarM title = (TitleBarM) main.findViewById(R.id.tbm_user_center);
        title.getChildAt(1).performClick();
        opened(main, UserCenterCommonActivity.class, PAGE, ROOT + "/notice_list.page");
        assertTrue(shadowOf(root).getWebViewClient().shouldOverrideUrlLoading(root, "http://www.example.com/news.html"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());   // not in the view
        android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
        android.support.v4.app.Fragment me = fm.findFragmentById(R.id.fm_user_center);
        fm.beginTransaction().detach(me).commit();   // the tab's view made again
        fm.executePendingTransactions();
        fm.beginTransaction().attach(me).commit();
        fm.executePendingTransactions();
        assertEquals(ROOT + "?access_token=" + BaseCache.TOKEN, shadowOf(root).getLastLoadedUrl());

        bridge(main).hideTitleBar();
        idle();
        assertEquals(View.GONE, title.getVisibility());
        bridge(main).showTitleBar();
        idle();
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void subPagesOpenTalkAndHandDataDown() {
        MainActivity main = main("10246");
        ActivityController<UserCenterCommonActivity> a = open(main, A), b = open(a.get(), B);

        bridge(b.get()).loadUrl("zui.plus.refresh", "it's");
        assertEquals(url(a.get()), url(b.get()));
        assertEquals("javascript:zui.plus.refresh('it\\u0027s')", url(a.get()));
        bridge(b.get()).finishActivity(B, "{\"n\":1}", 1, A);
        assertEquals("javascript:zui.plus.backInit('{\\u0022n\\u0022:1}')", url(a.get()));
        assertTrue(b.get().isFinishing());
        b.pause().stop().destroy();

        bridge(a.get()).selectCollege();
        assertEquals(2, picked(a.get(), SelectCollegeActivity.class).requestCode);
        bridge(a.get()).finishActivity(A, "it's done", 0, "");
        idle();
        assertEquals("javascript:zui.plus.backInit('it\\'s done')", shadowOf((WebView) main.findViewById(R.id.wb_user_center)).getLastLoadedUrl());
        assertTrue(a.get().isFinishing());
    }

    @Test
    public void imagesGoToOssAndBackToThePage() throws Exception {
        UserCenterCommonActivity page = open(main("10246"), A).get();

        bridge(page).uploadUserHeadPhoto();
        String[] ids = upload(page, 100, "zui.plus.uploadUserHeadPhotoCallBack", "head.jpg");
        assertEquals(1, ids.length);
        served("http://images.example/userHeadPhoto/" + ids[0]);

        bridge(page).uploadActivityImages(A);
        assertEquals(9, ImagePicker.getInstance().getSelectLimit());
        ids = upload(page, 101, "zui.plus.uploadActivityImagesCallBack", "a.jpg", "b.png");
        assertEquals(2, ids.length);
        for (String id : ids) served("http://images.example/activityImages/" + id);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        String userId = login("10246");
        UserCenterCommonActivity page = open(Robolectric.buildActivity(MainActivity.class).setup().get(), A).get();
        SharePreferencesM.put(page, "zanzhuba", "USERANDPASSWORD", "13900000001,pw");

        bridge(page).logout();

        waitFor(() -> page.isFinishing());
        Intent next = opened(page, LoginActivity.class, null, null);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("", SharePreferencesM.get(page, "zanzhuba", "USERANDPASSWORD", "x"));
        assertNull(LoginServerManager.CreateLoginServerManeger().queryUserInfo(page, userId));
    }

    @Test
    public void aCompletedProfileReloadsPageAndLists() throws Exception {
        MainActivity main = main(null);
        WebView root = (WebView) main.findViewById(R.id.wb_user_center);
        waitFor(() -> rows(main.findViewById(R.id.lv_group)).getCount() == 4);
        root.loadUrl("javascript:zui.plus.other('')");
        LoginServerManager.CreateLoginServerManeger().perfectUserInfo(main, "", "小红", "女", "10246");

        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("action_reload_root_page"));   // as PerfectUserInfoActivity sends them
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("action_reload_home_page"));

        waitFor(() -> rows(main.findViewById(R.id.lv_group)).getCount() == 1 && rows(main.findViewById(R.id.lv_activity)).getCount() == 2);
        assertEquals(ROOT + "?access_token=" + BaseCache.TOKEN, shadowOf(root).getLastLoadedUrl());
    }

    /** Picks files in the picker the page opened; returns the ids its callback got. */
    private static String[] upload(Activity page, int request, String callback, String... names) throws Exception {
        ShadowActivity.IntentForResult pick = picked(page, ImageGridActivity.class);
        assertEquals(request, pick.requestCode);
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String name : names) {
            File f = new File(page.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) { out.write(name.getBytes()); }
            items.add(new ImageItem(f.getPath()));
        }
        shadowOf(page).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        waitFor(() -> url(page).startsWith("javascript:" + callback + "('"));
        return url(page).replaceAll(".*\\('(.*)'\\)", "$1").split(",");
    }

    private static ShadowActivity.IntentForResult picked(Activity page, Class<?> screen) {
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        is(pick.intent, screen, null, null);
        return pick;
    }

    private static ActivityController<UserCenterCommonActivity> open(Activity from, String url) {
        bridge(from).openActivity(url);
        Intent intent = is(shadowOf(from).getNextStartedActivityForResult().intent, UserCenterCommonActivity.class, PAGE, url);
        shadowOf(from).getNextStartedActivity();
        ActivityController<UserCenterCommonActivity> page = Robolectric.buildActivity(UserCenterCommonActivity.class, intent).setup();
        assertEquals(url, url(page.get()));
        return page;
    }

    private static JavaScriptInterface bridge(Activity page) {
        idle();
        return new JavaScriptInterface(page);
    }

    private static String url(Activity page) {
        idle();
        return shadowOf((WebView) page.findViewById(R.id.wb_user_center_common)).getLastLoadedUrl();
    }
}
