/*
 * Checks the server rules for posts by calling the managers directly, with no feed screen: which
 * posts each feed holds, paging, who may delete or post to a club, likes, comments, replies and
 * view counts. Refusals are read back from the ACTION_SERVER_DATA_ERROR broadcasts the app sends;
 * refusal takes the reason from the newest one. The last test drives AddDynamicActivity's image
 * grid to check the nine-tile limit.
 */
package com.telmelio.zanzuba.posts;

import static com.telmelio.zanzuba.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.telmelio.stub.StubServer;
import com.telmelio.tools.BeanStringBooleanM;
import com.telmelio.tools.Paging;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.dynamic.AddDynamicActivity;
import com.telmelio.zanzuba.bean.dynamic.Dynamic;
import com.telmelio.zanzuba.bean.dynamic.Support;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostsRulesTest extends Jobs {

    /** The reason of the last server refusal the app broadcast. */
    static String refusal() {
        List<Intent> sent = shadowOf(ctx()).getBroadcastIntents();
        // Scans from the newest broadcast back, so only the latest refusal counts. It returns null
        // if none was sent.
        for (int i = sent.size() - 1; i >= 0; i--)
            if ("ACTION_SERVER_DATA_ERROR".equals(sent.get(i).getAction())) return sent.get(i).getStringExtra("DATA_ERROR_REASON");
        return null;
    }

    static List<String> contents(Dynamic[] list) {
        List<String> r = new ArrayList<>();
        for (Dynamic d : list) r.add(d.getContent());
        return r;
    }

    @Test
    public void feedsHoldOwnAndFriendsPostsAndTheUsersClubsNewestFirstInPages() {
        // c is created last and so creates both clubs and manages them; a is made a member of only
        // the first.
        String a = user("甲"), b = user("乙"), c = user("丙");
        String joined = club("合唱团"), other = club("话剧社");
        StubServer.addMember(joined, a);
        say("丙的");
        dm().addDynamicGroupImages(ctx(), "合唱", "", "X Y", joined);
        dm().addDynamicGroupImages(ctx(), "话剧", "", "X Y", other);
        befriend(a, b);
        say("乙的");
        as(a);
        say("甲的");

        // The friend feed holds a's and b's posts, newest first; c's post is missing because c is
        // not a's friend.
        assertEquals(Arrays.asList("甲的", "乙的"), contents(feed(false)));
        Dynamic club = feed(true)[0];
        assertEquals(Arrays.asList("合唱", joined, "合唱团", "h.png", c, "丙"), Arrays.asList(club.getContent(), club.getGroupId(),
                club.getGroupName(), club.getHeadimgFid(), club.getUserId(), club.getUserName()));
        // The club feed holds only the club a belongs to, with the club's name, head image and
        // author.
        assertEquals(1, feed(true).length);
        Paging first = dm().getDynamicStudentList(ctx(), 1, 1, ""), last = dm().getDynamicStudentList(ctx(), 2, 1, "");
        // With a page size of 1, page 1 reports a total of 2, a next page and next page number 2.
        assertEquals(Arrays.asList(2, 1, true, 2), Arrays.asList(first.getTotal(), first.getPageSize(), first.getHasNextPage(), first.getNextPage()));
        assertEquals("乙的", ((Dynamic[]) last.getList())[0].getContent());
        assertFalse(last.getHasNextPage());
    }

    @Test
    public void onlyAuthorsDeletePostsAndOnlyManagersPostToClubs() {
        // a, created last, is logged in to write the post that b will fail to delete.
        String b = user("丁"), a = user("戊");
        String mine = say("戊的");
        as(b);
        String club = club("棋社");
        StubServer.addMember(club, a);
        String notice = dm().addDynamicGroupImages(ctx(), "通知", "", "X Y", club);
        dm().deleteFriendDynamic(ctx(), mine);
        // b's delete is refused, and the feed check below shows the post still there.
        assertEquals("只能删除自己的动态", refusal());

        as(a);
        assertEquals(Arrays.asList("戊的"), contents(feed(false)));
        // A member who is not a manager gets an empty id back and a refusal when posting to the
        // club.
        assertEquals("", dm().addDynamicGroupImages(ctx(), "冒充", "", "X Y", club));
        assertEquals("只有社团管理员才能发布社团动态", refusal());
        dm().deleteGroupDynamic(ctx(), notice);
        // a's delete of the club notice leaves it in place; only b, the manager who posted it,
        // removes it.
        assertEquals(Arrays.asList("通知"), contents(feed(true)));
        as(b);
        dm().deleteGroupDynamic(ctx(), notice);
        as(a);
        assertEquals(0, feed(true).length);
    }

    @Test
    public void likesToggleCommentsNeedTextRepliesAKnownUserAndViewsCountEachPersonOnce() {
        String a = user("己");
        String id = say("看我");
        String b = user("庚");
        dm().addSupport(ctx(), id);
        dm().getCommentList(ctx(), id, 1, 20);
        // b fetches page 1 of the comments twice, and c below fetches only page 2.
        dm().getCommentList(ctx(), id, 1, 20);
        String c = user("辛");
        dm().addSupport(ctx(), id);
        dm().getCommentList(ctx(), id, 2, 20);
        List<String> likers = new ArrayList<>();
        for (Support s : (Support[]) dm().getSupportList(ctx(), id, 1, 20).getList()) likers.add(s.getUserName());
        // Likers are listed newest first.
        assertEquals(Arrays.asList("辛", "庚"), likers);
        as(b);
        // A second like from b undoes b's first, leaving only c's.
        dm().addSupport(ctx(), id);
        as(a);
        Dynamic d = feed(false)[0];
        // a sees one like and has not liked it; b's two fetches count as one view and c's page-2
        // fetch counts as none.
        assertEquals(Arrays.asList(1, false, 1), Arrays.asList(d.getSupportNumber(), d.getIsSupport(), d.getViewNumber()));

        dm().addComment(ctx(), id, " ");
        assertEquals("请输入内容", refusal());
        // Replying to user id 100, which was never created, is refused, and neither refused
        // comment is stored.
        dm().replyComment(ctx(), id, "嗯", "100");
        assertEquals("回复的用户不存在", refusal());
        assertEquals(0, dm().getCommentList(ctx(), id, 1, 20).getTotal());
    }

    static String key(GridView gv, int i) {
        // Each tile's item is a BeanStringBooleanM; the add tile's key is drawable: followed by
        // the add-image drawable id.
        return ((BeanStringBooleanM) gv.getAdapter().getItem(i)).getKey();
    }

    @Test
    public void nineImagesLeaveNoAddTileUntilOneIsDeleted() throws Exception {
        ArrayList<BeanStringBooleanM> eight = new ArrayList<>();
        for (int i = 0; i < 8; i++) eight.add(new BeanStringBooleanM(jpg(ctx().getCacheDir() + "/eight/" + i + ".jpg").getPath(), false));
        AddDynamicActivity add = open(AddDynamicActivity.class, new Intent(ctx(), AddDynamicActivity.class).putExtra("imagesPath", eight));
        GridView gv = add.findViewById(R.id.gv_add_dynamic);
        // Eight images plus the add tile make 9 tiles, with the add tile last.
        assertEquals(Arrays.asList(9, "drawable:" + R.drawable.icon_add_image), Arrays.asList(gv.getAdapter().getCount(), key(gv, 8)));

        tile(gv, 8).getContentView().findViewById(R.id.tvm_select_images).performClick();
        String dir = ctx().getCacheDir() + "/two/";
        answer(add, forResult(add), Activity.RESULT_OK, picked(jpg(dir + "a.jpg"), jpg(dir + "b.jpg")));
        assertEquals(9, gv.getAdapter().getCount());
        // Of the two picked images only a.jpg fits: nine images fill the grid and the add tile
        // goes away.
        assertTrue(key(gv, 8).endsWith("a.jpg"));

        tile(gv, 0);
        Intent preview = forResult(add);
        // Deleting through tile 0's preview (result code 1) brings the add tile back at index 8.
        assertEquals("1/9", preview.getStringExtra("titleName"));
        answer(add, preview, 1, null);
        assertEquals(Arrays.asList(9, "drawable:" + R.drawable.icon_add_image), Arrays.asList(gv.getAdapter().getCount(), key(gv, 8)));
    }
}
