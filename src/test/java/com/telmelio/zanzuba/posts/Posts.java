package com.telmelio.zanzuba.posts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.Paging;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.bean.dynamic.Dynamic;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.DynamicServerManager;
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.model.ImServerManager;
import com.telmelio.zanzuba.model.LoginServerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Helpers for the posts tests: users logged in through the app's managers, feed rows, clicks by text. */
final class Posts {

    private static final Map<String, String[]> LOGINS = new HashMap<>();
    private static int phone = 0;

    static Application ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static DynamicServerManager dm() {
        return DynamicServerManager.CreateDynamicServerManager();
    }

    /** A new account named name, now the logged-in user; returns its userId. */
    static String user(String name) {
        return user(name, "");
    }

    /** The same, with a head photo (an object key under userHeadPhoto/). */
    static String user(String name, String headFid) {
        String[] login = Jobs.loggedIn(String.format("139%08d", ++phone), EncryptM.MD5("YOUR_KEY", "pw"), "10001", name, headFid);
        LOGINS.put(login[1], login);
        return login[1];
    }

    /** Makes userId the logged-in user (token, id and profile in BaseCache). */
    static void as(String userId) {
        new LoginManager().dealLoginData(LOGINS.get(userId));
        BaseCache.userInfo = LoginServerManager.CreateLoginServerManeger().queryUserInfo(ctx(), userId);
    }

    static void befriend(String a, String b) {
        as(a);
        ImServerManager.CreateImServerManager().addFriend(ctx(), b, "hi");
        as(b);
        ImServerManager.CreateImServerManager().agreeFriend(ctx(), a);
    }

    /** A club that the current user creates and manages; returns its id. */
    static String club(String name) {
        return GroupServerManager.CreateGroupServerManager().createGroup(ctx(), name, "10001", "", "h.png");
    }

    static String say(String text) {
        return dm().addDynamicStudent(ctx(), text, "", "X Y");
    }

    static Dynamic[] feed(boolean clubs) {
        Paging p = clubs ? dm().getDynamicGroupList(ctx(), 1, 20, "") : dm().getDynamicStudentList(ctx(), 1, 20, "");
        return (Dynamic[]) p.getList();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ListView list(Activity a, int plvId) {
        return ((PullToRefreshListView) a.findViewById(plvId)).getRefreshableView();
    }

    static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Header i of a list (0 is the pull-to-refresh frame). */
    static View header(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static View row(ListView lv, int i) {
        return header(lv, i + lv.getHeaderViewsCount());
    }

    static Dynamic item(ListView lv, int i) {
        return (Dynamic) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
    }

    static void clickRow(ListView lv, int i) {
        lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), 0);
    }

    /** Scrolls a pull-to-refresh list to its end, as a finger would. */
    static void end(Activity a, int plvId) {
        PullToRefreshListView plv = (PullToRefreshListView) a.findViewById(plvId);
        int n = plv.getRefreshableView().getAdapter().getCount();
        plv.onScroll(plv.getRefreshableView(), 0, n, n);
        plv.onScrollStateChanged(plv.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls a shown pull-to-refresh list down with a finger and lets go. */
    static void pull(View plv) {
        long t = SystemClock.uptimeMillis();
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 800; y += 40) plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text under v, joined by "|". */
    static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Clicks the view under root that shows text (e.g. a title bar button). */
    static boolean tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (tap(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    static boolean tap(Activity a, String text) {
        return tap(a.getWindow().getDecorView(), text);
    }

    static PopupWindow popup() {
        return shadowOf(ctx()).getLatestPopupWindow();
    }

    /** Taps tile i of a grid (-1: the last); returns the popup then shown, if any. */
    static PopupWindow tile(GridView gv, int i) {
        i = i < 0 ? gv.getAdapter().getCount() - 1 : i;
        gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
        return popup();
    }

    /** What the picture picker answers for these files. */
    static Intent picked(File... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : files) uris.add(Uri.fromFile(f));
        return new Intent().putParcelableArrayListExtra("android.intent.extra.RETURN_RESULT", uris);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A small JPEG file at path (directories made). */
    static File jpg(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static Intent forResult(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Delivers the result of a screen that a started for one. */
    static void answer(Activity a, Intent started, int code, Intent data) {
        shadowOf(a).receiveResult(started, code, data);
    }

    static void answer(Activity a, Intent started, Activity done) {
        answer(a, started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
