/*
 * Robolectric tests of the club tab's contact list, built with the account and friendship helpers
 * of Friends. The first fetch comes from the server and fills SQLite. Later loads read SQLite and
 * fetch only the changes since the sync times kept in shared preferences. The tests check row
 * order and letter sections, that a failed change fetch keeps the sync time, and that a fetch
 * ending after the screen is destroyed is still stored. A last test covers the recent-chats row
 * and its unread badge.
 */
package com.telmelio.zanzuba.friends;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.stub.StubServer;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.club.friend.NewFriendActivity;
import com.telmelio.zanzuba.activity.club.im.RecentContactsActivity;
import com.telmelio.zanzuba.activity.mainframework.ClubFragment;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.adapter.ContactsAdapter;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.sqlite.FriendImpl;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;
import com.telmelio.zanzuba.widget.PinnedHeaderListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ContactsJobTest extends Friends {

    /** Job 1: clubs, the two fixed rows, friends by letter; the next load reads SQLite and fetches only what changed. */
    @Test
    public void contactsComeFromTheServerThenFromSqliteWithTheChanges() throws Exception {
        String[] me = user("我");
        friends(me, user("张三"));
        friends(me, user("Bob"));
        friends(me, user("9号"));
        // Makes the user a member of club g1002 on the server, so one club row leads the list.
        StubServer.addMember("g1002", me[1]);
        final MainActivity main = clubTab();
        Jobs.waitFor(() -> contacts(main).size() == 6);
        // Clubs come first, then the two fixed rows, then friends by initial; a name that starts
        // with a digit, 9号, sorts last under "#".
        assertEquals(asList("篮球社", "最近联系人", "验证消息", "Bob", "张三", "9号"), contacts(main));
        PinnedHeaderListView list = (PinnedHeaderListView) main.findViewById(R.id.de_ui_friend_list);
        assertEquals(asList("社团", "★", "B", "Z", "#"), asList(((ContactsAdapter) list.getAdapter()).getSections()));
        assertEquals("社团", ((TextView) list.getPinnedHeaderView()).getText().toString());
        // Tapping "Z" in the letter index selects row 4: club at 0, fixed rows at 1 and 2, Bob at
        // 3, 张三 at 4.
        withText(main.findViewById(R.id.de_ui_friend_message), "Z").performClick();
        assertEquals(4, list.getSelectedItemPosition());
        // Both sync times are compared as strings, so any stored time from 2016 on passes.
        assertTrue(SharePreferencesUtils.get(main, "LAST_UPLOAD_TIME", "").toString().compareTo("2016") > 0
                && SharePreferencesUtils.get(main, "LAST_UPLOAD_GROUP_TIME", "").toString().compareTo("2016") > 0);
        main.finish();

        // A friend added after the first sync must appear on the next load as a change.
        friends(me, user("Amy"));
        final MainActivity again = clubTab();
        Jobs.waitFor(() -> contacts(again).size() == 7);
        assertEquals(asList("篮球社", "最近联系人", "验证消息", "Amy", "Bob", "张三", "9号"), contacts(again));
    }

    /** A change fetch that fails keeps the last sync time, so the changes it missed come next time. */
    @Test
    public void aFailedChangeFetchKeepsTheSyncTime() throws Exception {
        String[] me = user("我");
        friends(me, user("Bob"));
        final MainActivity main = clubTab();
        Jobs.waitFor(() -> contacts(main).size() == 3);
        // Moving the sync time back makes the next refresh ask for changes.
        SharePreferencesUtils.put(main, "LAST_UPLOAD_TIME", "2016-01-01 00:00:00");
        // me[0] is replaced with "expired" and applied with as, so the server refuses the change
        // fetch.
        me[0] = "expired";
        as(me);
        final boolean[] merged = {false};
        ((ListView) main.findViewById(R.id.de_ui_friend_list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() { merged[0] = true; }
        });
        main.sendBroadcast(new Intent(ClubFragment.ACTION_REFURBISH));
        Jobs.waitFor(() -> merged[0]);
        assertTrue(ShadowToast.showedToast("登录已失效,请重新登录"));
        // The old sync time is kept and the list keeps its three rows.
        assertEquals("2016-01-01 00:00:00", SharePreferencesUtils.get(main, "LAST_UPLOAD_TIME", ""));
        assertEquals(3, contacts(main).size());
    }

    /** A full fetch that ends after the main screen is gone still stores the contacts. */
    @Test
    public void aFetchEndingAfterTheScreenIsGoneStillStoresTheContacts() throws Exception {
        friends(user("我"), user("Bob"));
        synchronized (StubServer.start()) {   // holds the stand-in's replies until the screen is destroyed
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // The sync time is written only once the fetch is stored, so waiting for it shows the
        // fetch finished.
        Jobs.waitFor(() -> !"".equals(SharePreferencesUtils.get(app(), "LAST_UPLOAD_TIME", "")));
        // SQLite then holds the single friend for the current user.
        assertEquals(1, new FriendImpl(app()).getFriendList(BaseCache.USER_ID, 0).size());
    }

    /** Job 9: 最近联系人 opens the conversation list and its badge follows the unread count; 验证消息 opens its screen. */
    @Test
    public void recentChatsOpenTheConversationListAndCountUnread() throws Exception {
        friends(user("我"), user("Bob"));
        final MainActivity main = clubTab();
        Jobs.waitFor(() -> contacts(main).size() == 3);
        PinnedHeaderListView list = (PinnedHeaderListView) main.findViewById(R.id.de_ui_friend_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(NewFriendActivity.class.getName(), started(main).getComponent().getClassName());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent recent = started(main);
        assertEquals("rong://com.telmelio.zanzuba/conversationlist", recent.getDataString());
        assertEquals(RecentContactsActivity.class.getName(), main.getPackageManager().resolveActivity(recent, 0).activityInfo.name);

        // Runs 600 ms of delayed main-looper work before the count listener is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ClubFragment club = (ClubFragment) main.getSupportFragmentManager().findFragmentById(R.id.fm_club);
        // Calls the unread listener directly with 3; idling lets the badge update reach row 0.
        club.mCountListener.onMessageIncreased(3);
        idle();
        TextView badge = (TextView) list.getChildAt(0).findViewById(R.id.tv_contact_unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        RecentContactsActivity chats = Robolectric.buildActivity(RecentContactsActivity.class, recent).setup().get();
        assertTrue(text(chats, "最近联系人") != null && text(chats, "聊天") != null);
        assertEquals(View.VISIBLE, chats.findViewById(R.id.tsm_im).getVisibility());
        // The conversation screen's pager has a single page.
        assertEquals(1, ((ViewPager) chats.findViewById(R.id.vp_im)).getAdapter().getCount());
    }
}
