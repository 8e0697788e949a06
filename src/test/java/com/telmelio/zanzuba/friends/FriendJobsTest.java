/*
 * Robolectric tests of friend features, built on the helpers of Friends. Accounts are created on
 * the server, and as switches the acting user. The tests search users and send a friend request,
 * read verification messages and agree to a request, open a friend's detail to chat and set a
 * remark, and start a discussion from ticked friends. Screens are chained by building each started
 * intent's activity and feeding results back with receiveResult. Each test ends by checking the
 * server, SQLite or the started chat URI.
 */
package com.telmelio.zanzuba.friends;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.club.friend.AddFriendActivity;
import com.telmelio.zanzuba.activity.club.friend.ContactInfoDetailActivity;
import com.telmelio.zanzuba.activity.club.friend.FriendListActivity;
import com.telmelio.zanzuba.activity.club.friend.NewFriendActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.manager.ImManager;
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.sqlite.FriendImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class FriendJobsTest extends Friends {

    /** Job 2: 添加赞友 searches users (none, many, one); the one found shows its profile and gets the request. */
    @Test
    public void searchingAUserAndSendingAFriendRequest() throws Exception {
        // Two users whose names hold "李" make the search return more than one row.
        user("李雷");
        user("李梅");
        // 韩梅梅 gets an uploaded head photo, so the detail screen has an image to load.
        upload("userHeadPhoto/han.png");
        String[] han = user("韩梅梅", "han.png"), me = user("小明");
        // The account created last, 小明, is the one acting.
        MainActivity main = main();
        plus(main).findViewById(R.id.mim_add_friend_pop).performClick();
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, started(main)).setup().get();
        add.findViewById(R.id.rl_search).performClick();
        search(add, "李");
        assertEquals(2, ((ListView) add.findViewById(R.id.lv_search_friend_result)).getAdapter().getCount());
        search(add, "路人");
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_search_result_none).getVisibility());
        // A single match opens its detail screen directly with its userId, instead of showing a
        // list.
        search(add, "韩");
        Intent detail = started(add);
        assertEquals(han[1], detail.getStringExtra("userId"));

        final ContactInfoDetailActivity info = Robolectric.buildActivity(ContactInfoDetailActivity.class, detail).setup().get();
        Jobs.waitFor(() -> text(info, "韩梅梅") != null && ((ImageView) info.findViewById(R.id.iv_head_photo)).getDrawable() != null);
        assertTrue(text(info, "北京大学") != null && text(info, "添加到通讯录") != null);
        info.findViewById(R.id.btm_send_message).performClick();
        Intent input = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("我是小明", input.getStringExtra("inputContent"));
        // Result code 2001 carries the edited greeting, which the detail screen sends as the
        // request.
        shadowOf(info).receiveResult(input, 2001, new Intent().putExtra("inputContent", "我是小明,一起打球"));
        Jobs.waitFor(() -> ShadowToast.showedToast("已成功向对方发送好友请求,等待对方通过"));
        as(han);
        HashMap<String, String> request = ImManager.getNewFriendList(IM.getNewFriendList(app())).get(0);
        // Seen as 韩梅梅, the first new-friend row joins to "<小明's id> 3 我是小明,一起打球".
        assertEquals(me[1] + " 3 我是小明,一起打球", request.get("applyId") + " " + request.get("applyStatus") + " " + request.get("content"));
    }

    /**
     * A search counts as done once the search button is hidden.
     */
    static void search(final AddFriendActivity add, String keyword) throws Exception {
        Jobs.editText(add.findViewById(R.id.lm_search)).setText(keyword);
        add.findViewById(R.id.rlm_search).performClick();
        Jobs.waitFor(() -> add.findViewById(R.id.rlm_search).getVisibility() == View.GONE);
    }

    /** Job 3: requests to me, my club applications and those to my club; agreeing makes us friends, then 发消息 chats. */
    @Test
    public void verificationMessagesAndAgreeingToAFriendRequest() throws Exception {
        String[] bob = user("Bob"), amy = user("Amy"), me = user("我");
        // The acting user applies to club g1001, then creates 围棋社; Amy then applies to that club
        // and Bob asks for friendship.
        IM.appJoinGroup(app(), "g1001", "我想加入");
        String club = GroupServerManager.CreateGroupServerManager().createGroup(app(), "围棋社", "10001", "北京大学", "go.png");
        as(amy);
        IM.appJoinGroup(app(), club, "我是Amy");
        as(bob);
        IM.addFriend(app(), me[1], "我是Bob");
        as(me);
        NewFriendActivity news = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        final ListView list = (ListView) news.findViewById(R.id.ll_new_friend);
        Jobs.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Three rows: Bob's request, the user's own application to 摄影社, and Amy's application
        // shown with the club name in brackets.
        assertTrue(text(news, "Bob") != null && text(news, "摄影社") != null && text(news, "Amy（围棋社）") != null);
        // Row 2 opens Amy by userId, row 1 opens club g1001 by groupId, and row 0 opens Bob with
        // DETAIL_TYPE 3.
        list.performItemClick(null, 2, 2);
        assertEquals(amy[1], started(news).getStringExtra("userId"));
        list.performItemClick(null, 1, 1);
        assertEquals("g1001", started(news).getStringExtra("groupId"));
        list.performItemClick(null, 0, 0);
        Intent detail = started(news);
        assertEquals(bob[1] + " 3", detail.getStringExtra("userId") + " " + detail.getIntExtra("DETAIL_TYPE", 0));

        final ContactInfoDetailActivity info = Robolectric.buildActivity(ContactInfoDetailActivity.class, detail).setup().get();
        // For a request the button reads 通过验证; clicking it agrees, and it then turns into 发消息.
        Jobs.waitFor(() -> text(info, "通过验证") != null);
        info.findViewById(R.id.btm_send_message).performClick();
        Jobs.waitFor(() -> text(info, "发消息") != null);
        // After agreeing, Bob is the first friend on the server's full list.
        assertEquals(bob[1], ImManager.convertFriendList(app(), IM.getFriendListAll(app())).get(0).getFriendId());
        info.findViewById(R.id.btm_send_message).performClick();
        assertEquals("rong://com.telmelio.zanzuba/conversation/private?targetId=" + bob[1] + "&title=Bob", started(info).getDataString());
    }

    /** Job 4: a friend's row opens the detail; 发消息 starts the chat; 设置备注 goes to the server, SQLite and the list. */
    @Test
    public void aFriendsDetailChatsAndTakesARemark() throws Exception {
        String[] bob = user("Bob"), me = user("我");
        friends(me, user("Cat"));
        friends(me, bob);
        final MainActivity main = clubTab();
        Jobs.waitFor(() -> contacts(main).size() == 4);
        ListView list = (ListView) main.findViewById(R.id.de_ui_friend_list);
        // With Bob and Cat as friends, row 2 is Bob after the two fixed rows; a friend's detail
        // opens with DETAIL_TYPE 1.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detail = started(main);
        assertEquals(bob[1] + " 1", detail.getStringExtra("userId") + " " + detail.getIntExtra("DETAIL_TYPE", 0));

        final ContactInfoDetailActivity info = Robolectric.buildActivity(ContactInfoDetailActivity.class, detail).setup().get();
        Jobs.waitFor(() -> text(info, "Bob") != null && text(info, "发消息") != null);
        info.findViewById(R.id.btm_send_message).performClick();
        assertEquals("rong://com.telmelio.zanzuba/conversation/private?targetId=" + bob[1] + "&title=Bob", started(info).getDataString());
        info.findViewById(R.id.mim_set_remark).performClick();
        Intent input = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("修改备注", input.getStringExtra("titleBarText"));
        // Result code 2001 with "Dan" sets the remark.
        shadowOf(info).receiveResult(input, 2001, new Intent().putExtra("inputContent", "Dan"));
        Jobs.waitFor(() -> text(info, "备注  Dan") != null);
        // The remark is checked on the server, then in SQLite, then in the contact list.
        assertEquals("Dan", ImManager.getUserInfoDetail(IM.getUserInfoDetail(app(), bob[1])).get("displayName"));
        assertEquals("Dan", new FriendImpl(app()).getFriendInfo(me[1], bob[1]).getNickname());
        Jobs.waitFor(() -> contacts(main).contains("Dan"));
        // The list sorts by the shown name, so Bob's row, now "Dan", moves after Cat.
        assertEquals(asList("最近联系人", "验证消息", "Cat", "Dan"), contacts(main));
    }

    /** Job 10: 创建讨论组 lists the friends; the ticked ones start a discussion chat, none ticked is refused. */
    @Test
    public void tickedFriendsStartADiscussion() throws Exception {
        String[] me = user("我");
        friends(me, user("张三"));
        friends(me, user("Bob"));
        friends(me, user("Cat"));
        final MainActivity main = main();
        Jobs.waitFor(() -> contacts(main).size() == 5);
        plus(main).findViewById(R.id.mim_create_discussion_group_pop).performClick();
        FriendListActivity pick = Robolectric.buildActivity(FriendListActivity.class, started(main)).setup().get();
        // Confirming with no friend ticked is refused with a toast.
        text(pick, "确定").performClick();
        assertTrue(ShadowToast.showedToast("请选择赞友"));
        ListView list = (ListView) pick.findViewById(R.id.lv_friend_list);
        // Rows 0 and 2 are Bob and 张三; the button then shows the count as 确定(2).
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        text(pick, "确定(2)").performClick();
        Intent chat = started(pick);
        assertTrue(chat.getDataString().startsWith("rong://com.telmelio.zanzuba/conversation/discussion?targetId="));
        // The discussion title joins the ticked names with "、".
        assertEquals("Bob、张三", chat.getData().getQueryParameter("title"));
        assertTrue(pick.isFinishing());
    }
}
