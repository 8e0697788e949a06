/*
 * Robolectric tests for the app's chat side: accounts are logged in through the Friends helpers,
 * the shared IM manager talks to the stub server, and events() rebuilds RongCloudEvent so its
 * listener belongs to the current test's application. Messages are pushed straight into that
 * listener's onReceived. Results are then read from shared preferences, logs, toasts,
 * notifications, started intents and RongContext's name cache. The helpers at the end set what the
 * system reports as the top screen and the app's process, so tests can move between foreground and
 * background without opening real screens.
 */
package com.telmelio.zanzuba.friends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmelio.stub.StubServer;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.club.common.PhotoActivity;
import com.telmelio.zanzuba.activity.club.common.UserInfoSettingActivity;
import com.telmelio.zanzuba.activity.club.friend.NewFriendActivity;
import com.telmelio.zanzuba.activity.club.im.ChatDetailActivity;
import com.telmelio.zanzuba.activity.club.im.RongCloudEvent;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.manager.ImManager;
import com.telmelio.zanzuba.sqlite.FriendImpl;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/** Jobs 8 (chat) and 11 (IM events). */
public class ImJobsTest extends Friends {

    /** Job 8: the main screen fetches the IM token from the server, connects with it and keeps it. */
    @Test
    public void theMainScreenConnectsWithTheServersImToken() throws Exception {
        // The account must be logged in before the main screen is built; its ids are not needed
        // here.
        user("我");
        final MainActivity main = main();
        // The token is fetched off the main thread, so the test polls until IM_TOKEN is no longer
        // empty rather than asserting right after setup.
        Jobs.waitFor(() -> !"".equals(SharePreferencesUtils.get(main, "IM_TOKEN", "")));
        // A second fetch for the same user must match, so the stored value has to be the server's
        // token and not just any non-empty string.
        assertEquals(IM.getImToken(app()), SharePreferencesUtils.get(main, "IM_TOKEN", ""));
        // A successful connection shows only as a log line tagged MainActivity.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("连接成功")));
    }

    /** With no token after four tries the main screen says so and keeps none. */
    @Test
    public void noImTokenAfterFourTriesIsReported() throws Exception {
        String[] me = user("我");
        // Replacing the token and logging in again with it makes the token fetch fail; the test
        // waits for the failure toast instead of counting the tries itself.
        me[0] = "expired";
        as(me);
        MainActivity main = main();
        Jobs.waitFor(() -> ShadowToast.showedToast("聊天服务器连接失败,请稍后重试!"));
        // With "" as the default, an empty result shows that nothing was stored.
        assertEquals("", SharePreferencesUtils.get(main, "IM_TOKEN", ""));
    }

    /** Job 8: the chat is titled from its URI, counts other chats' messages, opens its settings and big images. */
    @Test
    public void theChatScreen() throws Exception {
        String[] bob = user("Bob");
        user("我");
        // The event listener is rebuilt before the chat is built, so the chat and the listener
        // share this test's application.
        RongCloudEvent events = events();
        Uri uri = Uri.parse("rong://com.telmelio.zanzuba/conversation/private?targetId=" + bob[1] + "&title=Bob");
        final ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        assertTrue(text(chat, "Bob") != null);
        // With the chat reported on top, the messages arrive while that screen is showing.
        top(ChatDetailActivity.class);
        // Three messages come from 100, Bob and 101, and the back label must read 2: only the two
        // from other chats are counted, not Bob's, which belongs to the open chat.
        for (String from : new String[]{"100", bob[1], "101"}) events.onReceived(message(from, 1, TextMessage.obtain("hi")), 0);
        Jobs.waitFor(() -> text(chat, "返回(2)") != null);
        ((ViewGroup) chat.findViewById(R.id.tbm_chat_detail)).getChildAt(1).performClick();
        // The click on the title bar's second child should start the settings screen.
        Intent settings = started(chat);
        // Class name and data are joined so that one assertion checks both: the settings screen
        // must get the same conversation URI.
        assertEquals(UserInfoSettingActivity.class.getName() + " " + uri, settings.getComponent().getClassName() + " " + settings.getData());

        // The image has to exist in storage before the photo screen loads it, or its drawable
        // never appears.
        upload("dynamic/big.png");
        ImageMessage image = ImageMessage.obtain(null, null);
        image.setRemoteUri(Uri.parse("http://images.example/dynamic/big.png"));
        // A true return means the listener handled the click; the intent it started then builds
        // the photo screen.
        assertTrue(events.onMessageClick(chat, null, message(bob[1], 2, image)));
        final PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, started(chat)).setup().get();
        // The photo loads asynchronously, so the test polls for a drawable.
        Jobs.waitFor(() -> ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable() != null);

        uri = Uri.parse("rong://com.telmelio.zanzuba/conversation/private?targetId=10000&title=x");
        ChatDetailActivity system = Robolectric.buildActivity(ChatDetailActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        assertEquals(NewFriendActivity.class.getName(), started(system).getComponent().getClassName());
        // That chat does not stay open: it starts the new-friend screen and finishes itself.
        assertTrue(system.isFinishing());
    }

    /** Job 11: chat names: system ids, friends from SQLite with their remark, strangers from the server, clubs from SQLite. */
    @Test
    public void chatsAreNamedFromSqliteAndTheServer() throws Exception {
        // Me is created last, so me stays logged in.
        String[] bob = user("Bob"), eve = user("Eve"), me = user("我");
        friends(me, bob);
        // Joining g1003 on the server puts it in the club list that sync reads.
        StubServer.addMember("g1003", me[1]);
        sync();
        // The remark is written to SQLite after the sync, so 老鲍 can only come from SQLite.
        new FriendImpl(app()).modifyRemark(bob[1], "老鲍");
        // Only the rebuild matters here; the names are then read through RongContext.
        events();
        RongContext rong = RongContext.getInstance();
        assertEquals("新好友消息", rong.getUserInfoFromCache("10000").getName());
        assertEquals("老鲍", rong.getUserInfoFromCache(bob[1]).getName());
        // Eve was never made a friend or synced, so her name has to come from the server.
        assertEquals("Eve", rong.getUserInfoFromCache(eve[1]).getName());
        Group club = rong.getGroupInfoFromCache("g1003");
        assertEquals("吉他社 http://photos.example/groupHeadPhoto/g1003.png", club.getName() + " " + club.getPortraitUri());
        assertEquals("我的社团", rong.getGroupInfoFromCache("g1001").getName());
    }

    /** Job 11: a message in the background or on another screen notifies, the tap opens its chat; on the main screen, no. */
    @Test
    public void aMessageElsewhereNotifiesAndTheTapOpensTheChat() throws Exception {
        String[] bob = user("Bob"), me = user("我");
        friends(me, bob);
        sync();
        RongCloudEvent events = events();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        RunningTaskInfo task = top(MainActivity.class);
        // Message ids 7, 8 and 9 are also the notification ids looked up afterwards.
        events.onReceived(message(bob[1], 7, TextMessage.obtain("在吗")), 0);
        assertNull(shadowOf(nm).getNotification(7));

        RunningAppProcessInfo process = new RunningAppProcessInfo(app().getPackageName(), 1, null);
        // A cached importance makes the app count as being in the background.
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        am().setProcesses(Collections.singletonList(process));
        events.onReceived(message(bob[1], 8, TextMessage.obtain("在吗")), 0);
        Notification n = shadowOf(nm).getNotification(8);
        assertEquals("Bob 在吗", shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent must resolve to the chat screen, which then opens titled Bob.
        assertEquals(ChatDetailActivity.class.getName(), app().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        assertTrue(text(Robolectric.buildActivity(ChatDetailActivity.class, tap).setup().get(), "Bob") != null);

        // The same process and task objects are changed in place: foreground again, but another
        // screen is on top, so a notification is still expected.
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        task.topActivity = new ComponentName(app(), NewFriendActivity.class);
        events.onReceived(message(bob[1], 9, TextMessage.obtain("在吗")), 0);
        assertNotNull(shadowOf(nm).getNotification(9));
    }

    /** Job 11: friend and club approvals refresh the contacts. */
    @Test
    public void approvalsRefreshTheContacts() throws Exception {
        String[] bob = user("Bob"), me = user("我");
        final MainActivity main = main();
        Jobs.waitFor(() -> contacts(main).size() == 2);
        friends(me, bob);
        StubServer.addMember("g1001", me[1]);
        RongCloudEvent events = events();
        // One friend approval from 10000 and one club approval from 10001.
        events.onReceived(message("10000", 1, ContactNotificationMessage.obtain("fagree", bob[1], me[1], "Bob 通过了验证")), 0);
        events.onReceived(message("10001", 2, ContactNotificationMessage.obtain("gagree", "", me[1], "摄影社 通过了验证")), 0);
        // Two entries, plus Bob and the club, make four.
        Jobs.waitFor(() -> contacts(main).size() == 4);
        assertTrue(contacts(main).contains("Bob") && contacts(main).contains("摄影社"));
    }

    /** Job 11: being logged in elsewhere prompts on the current screen; its button goes to login. */
    @Test
    public void loggedInElsewherePromptsAndGoesToLogin() throws Exception {
        user("我");
        NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        events().onChanged(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        // The prompt is shown asynchronously, so the test polls for a dialog that holds the
        // prompt's text.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您的账号在其他设备登陆,请确认是否是本人操作?") != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        withText(prompt.getWindow().getDecorView(), "确定").performClick();
        // The login screen is started from whichever screen was current.
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    /** Into SQLite as the club tab's first load. */
    static void sync() {
        // Friend and club lists are fetched for the logged-in user and go through the same insert.
        new FriendImpl(app()).inseart(ImManager.convertFriendList(app(), IM.getFriendListAll(app())));
        new FriendImpl(app()).inseart(ImManager.convertClubList(app(), IM.getClubListAll(app())));
    }

    static Message message(String from, int id, MessageContent content) {
        Message m = Message.obtain(from, Conversation.ConversationType.PRIVATE, content);
        // The id is set so that tests can look up the matching notification.
        m.setMessageId(id);
        return m;
    }

    /** The screen the system reports on top. */
    static RunningTaskInfo top(Class<?> screen) {
        RunningTaskInfo task = new RunningTaskInfo();
        task.topActivity = new ComponentName(app(), screen);
        // A one-entry task list makes this screen the only one reported.
        am().setTasks(Collections.singletonList(task));
        return task;
    }

    /**
     * Both top() and the process setup in the tests go through this shadow.
     */
    static ShadowActivityManager am() {
        return shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
    }
}
