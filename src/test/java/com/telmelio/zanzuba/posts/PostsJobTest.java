/*
 * Drives the post (动态) screens under Robolectric and checks what they show against what the server
 * managers return. Each test builds server data first with the Posts helpers: user, as, say,
 * befriend and club. It then opens screens and acts on them by clicking, scrolling to the end or
 * pulling down. started and forResult take each intent a screen launches, open starts that screen
 * from it, and answer hands its result back to the caller. main, started and publish join these
 * steps for the main screen and the post screen.
 */
package com.telmelio.zanzuba.posts;

import static com.telmelio.zanzuba.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewActivity;
import com.telmelio.stub.StubServer;
import com.telmelio.tools.BeanStringBooleanM;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.club.friend.ContactInfoDetailActivity;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.telmelio.zanzuba.activity.dynamic.AddCommentActivity;
import com.telmelio.zanzuba.activity.dynamic.AddDynamicActivity;
import com.telmelio.zanzuba.activity.dynamic.DynamicDetailActivity;
import com.telmelio.zanzuba.activity.dynamic.ImagePreviewDeleteActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.bean.dynamic.Comment;
import com.telmelio.zanzuba.bean.dynamic.Dynamic;
import com.telmelio.zanzuba.cache.Constant;
import com.telmelio.zanzuba.manager.DynamicManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Extends Jobs, the source of the idle and waitFor calls below; every waitFor gets a condition
 * over the screen or the server, and the test goes on from there.
 */
public class PostsJobTest extends Jobs {

    /** The main screen on its 动态 tab. */
    static MainActivity main() {
        // A null intent is passed to Robolectric's builder; setup runs the activity through
        // create, start and resume before the tab click.
        MainActivity m = open(MainActivity.class, null);
        ((ViewGroup) m.findViewById(R.id.bmm_menu)).getChildAt(2).performClick();
        idle();
        return m;
    }

    static Intent started(Activity a, Class<?> type) {
        // Takes the next started intent off the shadow's queue, so two calls in a row check two
        // launches in order rather than the same one twice.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Compares only the component class name, so extras are left for the caller to check.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The post screen, opened by the feed's publish button. */
    static AddDynamicActivity publish(MainActivity m) {
        m.findViewById(R.id.btm_publish).performClick();
        // The intent the publish button started is opened as a real AddDynamicActivity, which is
        // why the test needs no hand-built intent here.
        return open(AddDynamicActivity.class, started(m, AddDynamicActivity.class));
    }

    @Test
    public void friendsFeedPagesNewestFirstReloadsAndSwitchesToClubs() throws Exception {
        // 阿丙 is created last, so that stranger is the logged-in user when the next post is made;
        // no one befriends 阿丙, so that post must never show in 阿甲's friend feed.
        String a = user("阿甲"), b = user("阿乙");
        user("阿丙");
        say("陌生人的话");
        // befriend ends logged in as b, so the 12 posts made next are b's.
        befriend(a, b);
        for (int i = 0; i < 12; i++) say("乙" + i);
        as(a);
        for (int i = 0; i < 9; i++) say("甲" + i);
        dm().addDynamicGroupImages(ctx(), "社团公告", "", "X Y", club("摄影二社"));
        // The friend feed now has 12 + 9 = 21 posts from a and b, one more than the first page of
        // 20; the club post belongs only to the club feed.
        MainActivity m = main();
        ListView friends = list(m, R.id.plv_dynamic_friend), clubs = list(m, R.id.plv_dynamic_group);
        waitFor(() -> rows(friends) == 20);
        // Newest first: a's last post, 甲8, heads the list.
        assertEquals("甲8", text(row(friends, 0), R.id.tv_message_content));

        end(m, R.id.plv_dynamic_friend);
        // Scrolling to the end loads page two, which holds one post, so the list grows to 21. The
        // oldest post, 乙0, ends up last at index 20.
        waitFor(() -> rows(friends) == 21);
        assertEquals("乙0", text(row(friends, 20), R.id.tv_message_content));
        end(m, R.id.plv_dynamic_friend);
        // With all 21 posts loaded, a second scroll to the end shows the no-more toast.
        assertEquals("没有更多信息了,请下拉刷新试试~~~", ShadowToast.getTextOfLatestToast());

        as(b);
        say("乙新");
        as(a);
        pull(m.findViewById(R.id.plv_dynamic_friend));
        // After a pull, the list holds only the first page again (20 rows), now headed by b's new
        // post, instead of 22 rows.
        waitFor(() -> rows(friends) == 20 && "乙新".equals(text(row(friends, 0), R.id.tv_message_content)));

        m.findViewById(R.id.btn_group).performClick();
        waitFor(() -> rows(clubs) == 1);
        assertEquals("社团公告", text(row(clubs, 0), R.id.tv_message_content));
        // Only one feed is visible at a time: the club button hides the friend list, and the
        // friend button below reverses it.
        assertEquals(View.GONE, m.findViewById(R.id.plv_dynamic_friend).getVisibility());
        m.findViewById(R.id.btn_friend).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.plv_dynamic_friend).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.plv_dynamic_group).getVisibility());
    }

    @Test
    public void likeAndUnlikeToggleOnTheServerFromFeedAndDetail() throws Exception {
        user("阿丁");
        String id = say("点个赞");
        MainActivity m = main();
        ListView lv = list(m, R.id.plv_dynamic_friend);
        waitFor(() -> rows(lv) == 1);

        row(lv, 0).findViewById(R.id.ll_dynamic_good).performClick();
        // The like count in the row text goes from 0 to 1, and the icon swaps to the selected
        // drawable.
        waitFor(() -> "赞1".equals(text(row(lv, 0), R.id.tv_dynamic_good)));
        ImageView icon = row(lv, 0).findViewById(R.id.iv_dynamic_good);
        assertEquals(R.drawable.icon_good_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The server's copy of the post must also report it as liked by the current user, not just
        // the row.
        assertTrue(feed(false)[0].getIsSupport());
        row(lv, 0).findViewById(R.id.ll_dynamic_good).performClick();
        waitFor(() -> "赞0".equals(text(row(lv, 0), R.id.tv_dynamic_good)));
        // A second click undoes the like on the server too, so the liker list is empty.
        assertEquals(0, dm().getSupportList(ctx(), id, 1, 20).getTotal());

        clickRow(lv, 0);
        // Rows are opened with startActivityForResult, which is why forResult, not started,
        // fetches the detail intent.
        DynamicDetailActivity d = open(DynamicDetailActivity.class, forResult(m));
        d.findViewById(R.id.mim_good).performClick();
        // Header 2 of the detail list is the bar with the like and comment counts. It shows 赞1
        // right after the click, before the server check below.
        assertEquals("赞1", text(header(list(d, R.id.plv_dynamic_detail), 2), R.id.tv_good));
        waitFor(() -> dm().getSupportList(ctx(), id, 1, 20).getTotal() == 1);
    }

    @Test
    public void deletingOwnPostRemovesItFromFeedAndServer() throws Exception {
        String a = user("阿戊"), b = user("阿己");
        say("乙的动态");
        befriend(a, b);
        as(a);
        say("我的动态");
        MainActivity m = main();
        ListView lv = list(m, R.id.plv_dynamic_friend);
        waitFor(() -> rows(lv) == 2);
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_dynamic_delete).getVisibility());

        row(lv, 0).findViewById(R.id.tv_dynamic_delete).performClick();
        waitFor(() -> rows(lv) == 1 && feed(false).length == 1);
        assertEquals("乙的动态", text(row(lv, 0), R.id.tv_message_content));
        as(b);
        assertEquals("乙的动态", feed(false)[0].getContent());
    }

    @Test
    public void detailShowsThePostItsImagesAuthorCommentsLikersAndReturnsCounts() throws Exception {
        // a is created second, so a is logged in and is the author of the post with three image
        // ids; the trailing comma still yields three tiles.
        String b = user("阿庚"), a = user("阿辛");
        String id = dm().addDynamicStudent(ctx(), "三张图", "i1,i2,i3,", "Pixel 7");
        as(b);
        // b writes 25 comments, one more than a first page of 20 rows, so the comment list needs a
        // second page.
        for (int i = 0; i < 25; i++) dm().addComment(ctx(), id, "评" + i);
        dm().addSupport(ctx(), id);
        as(a);
        MainActivity m = main();
        ListView feedList = list(m, R.id.plv_dynamic_friend);
        waitFor(() -> rows(feedList) == 1);
        clickRow(feedList, 0);
        Intent open = forResult(m);
        DynamicDetailActivity d = open(DynamicDetailActivity.class, open);
        ListView lv = list(d, R.id.plv_dynamic_detail);
        // Header 1 is the post itself: author, view count, time, device and text.
        View head = header(lv, 1);
        assertEquals(Arrays.asList("阿辛", "0人浏览", "刚刚", "Pixel 7", "三张图"), Arrays.asList(text(head, R.id.tv_user_name),
                text(head, R.id.tv_browse), text(head, R.id.tv_publish_time), text(head, R.id.tv_from_device), text(head, R.id.tv_message_content)));

        GridView grid = head.findViewById(R.id.gv_dynamic_images);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent preview = started(d, ImagePreviewActivity.class);
        assertEquals(1, preview.getIntExtra("selected_image_position", -1));
        // Tile 1's preview item uses the image id i2 in a URL under images.example with the @!100p
        // suffix.
        assertEquals("http://images.example/dynamic/i2@!100p",
                ((ArrayList<ImageItem>) preview.getSerializableExtra("extra_image_items")).get(1).path);
        head.findViewById(R.id.rl_head).performClick();
        // Tapping the author block opens the author's contact page with the author's userId.
        assertEquals(a, started(d, ContactInfoDetailActivity.class).getStringExtra("userId"));

        waitFor(() -> rows(lv) == 20);
        end(d, R.id.plv_dynamic_detail);
        waitFor(() -> rows(lv) == 25);
        // Comments run newest first, so after the second page the first comment, 评0, is the last
        // row (index 24).
        assertEquals("评0", text(row(lv, 24), R.id.tv_comment_content));
        header(lv, 2).findViewById(R.id.rl_good).performClick();
        // The like toggle in the count bar switches the list to likers: one row, b.
        waitFor(() -> rows(lv) == 1);
        assertEquals("阿庚", text(row(lv, 0), R.id.tv_user_name));

        d.findViewById(R.id.mim_good).performClick();
        tap(d, "动态");
        // Leaving through the title's 动态 button sets result code 2007, which answer then delivers
        // to the main screen.
        assertEquals(2007, shadowOf(d).getResultCode());
        answer(m, open, d);
        // The feed row picks up the detail's counts: two likes (b's and a's new one) and 25
        // comments.
        waitFor(() -> "赞2".equals(text(row(feedList, 0), R.id.tv_dynamic_good)));
        assertEquals("评论25", text(row(feedList, 0), R.id.tv_dynamic_comment));
        assertTrue(item(feedList, 0).getIsSupport());
    }

    @Test
    public void commentAndReplyAreStoredAndShownOnTop() throws Exception {
        String a = user("阿壬");
        String id = say("求评论");
        // Stores a head-photo object under userHeadPhoto/ so that b, created next with gui.png,
        // has a photo that can load.
        DynamicManager.getOss(ctx()).putObject(new PutObjectRequest("zanzhuba", "userHeadPhoto/gui.png", new byte[]{1, 2, 3}));
        String b = user("阿癸", "gui.png");
        dm().addComment(ctx(), id, "沙发");
        as(a);
        // The detail screen is opened straight from an intent carrying the server's post, without
        // going through the feed.
        Intent intent = new Intent(ctx(), DynamicDetailActivity.class).putExtra("dynamicContent", feed(false)[0]);
        DynamicDetailActivity d = open(DynamicDetailActivity.class, intent);
        ListView lv = list(d, R.id.plv_dynamic_detail);
        waitFor(() -> rows(lv) == 1);

        d.findViewById(R.id.mim_comment).performClick();
        Intent add = forResult(d);
        AddCommentActivity c = open(AddCommentActivity.class, add);
        tap(c, "发送");
        // Sending empty text shows a toast and keeps the comment screen open.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        type(c, R.id.et_add_comment, "谢谢");
        tap(c, "发送");
        waitFor(c::isFinishing);
        answer(d, add, c);
        assertEquals("谢谢", text(row(lv, 0), R.id.tv_comment_content));
        // The new comment and the count 评论2 are asserted right after the result is delivered, with
        // no waitFor, so the screen updates as it handles the result.
        assertEquals("评论2", text(header(lv, 2), R.id.tv_comment));

        // Position 4 is row 1 because the list has three headers (frame, post, count bar); row 1
        // is b's comment 沙发, so this starts a reply to b.
        lv.performItemClick(row(lv, 1), 4, 0);
        Intent reply = forResult(d);
        assertEquals(b, reply.getStringExtra("replyToUserId"));
        c = open(AddCommentActivity.class, reply);
        type(c, R.id.et_add_comment, "收到");
        tap(c, "发送");
        waitFor(c::isFinishing);
        answer(d, reply, c);
        // A reply goes to the top, and its text names the user it answers.
        assertEquals("回复 阿癸 :收到", text(row(lv, 0), R.id.tv_comment_content));
        assertEquals("评论3", text(header(lv, 2), R.id.tv_comment));
        View withPhoto = row(lv, 2);
        waitFor(() -> ((ImageView) withPhoto.findViewById(R.id.iv_head_photo)).getDrawable() != null);
        // The view of b's comment, with its photo loaded, is passed back as the convertView for
        // row 0, a's reply; a has no head photo.
        View reused = lv.getAdapter().getView(lv.getHeaderViewsCount(), withPhoto, lv);
        // The reused view must come back with no image, so b's photo never shows on a's comment.
        assertNull(((ImageView) reused.findViewById(R.id.iv_head_photo)).getDrawable());
        Comment top = ((Comment[]) dm().getCommentList(ctx(), id, 1, 20).getList())[0];
        // The server keeps the reply's target id, target name and reply flag.
        assertEquals(Arrays.asList("收到", b, "阿癸", true),
                Arrays.asList(top.getContent(), top.getReplyToUserId(), top.getReplyToUserName(), top.getIsReply()));
    }

    @Test
    public void publishingAPersonalPostUploadsItsImagesAndHeadsTheFeed() throws Exception {
        user("阿子");
        MainActivity m = main();
        ListView lv = list(m, R.id.plv_dynamic_friend);
        AddDynamicActivity add = publish(m);
        GridView gv = add.findViewById(R.id.gv_add_dynamic);

        // tile(gv, -1) taps the last tile, the add tile, whose popup offers picking images or
        // using the camera.
        tile(gv, -1).getContentView().findViewById(R.id.tvm_select_images).performClick();
        String dir = ctx().getCacheDir() + "/pick/";
        answer(add, forResult(add), Activity.RESULT_OK, picked(jpg(dir + "a.jpg"), jpg(dir + "b.jpg")));
        tile(gv, -1).getContentView().findViewById(R.id.tvm_photo).performClick();
        Intent camera = forResult(add);
        // Writes a JPEG at the path in EXTRA_OUTPUT, as a camera would, before answering with
        // RESULT_OK and no data.
        jpg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        answer(add, camera, Activity.RESULT_OK, null);
        // Three images plus the add tile make 4 tiles.
        assertEquals(4, gv.getAdapter().getCount());

        tile(gv, 1);
        Intent del = forResult(add);
        // Tapping tile 1 opens a delete preview titled with its 1-based place among the 3 images:
        // 2/3.
        assertEquals("2/3", del.getStringExtra("titleName"));
        // The image path passed on lies under Constant.IMAGE_DYNAMIC_PATH, not the cache folder
        // the images were picked from.
        assertTrue(del.getStringExtra("imagePath").startsWith(Constant.IMAGE_DYNAMIC_PATH + "/"));
        ImagePreviewDeleteActivity preview = open(ImagePreviewDeleteActivity.class, del);
        tap(preview, "删除");
        answer(add, del, preview);
        // After 删除, 3 tiles remain: two images and the add tile.
        assertEquals(3, gv.getAdapter().getCount());

        type(add, R.id.et_add_dynamic, "周末去爬山");
        tap(add, "发布");
        waitFor(add::isFinishing);
        // A progress dialog counted uploads, and at least one shown dialog reached the second
        // image.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(w -> texts(w.getWindow().getDecorView()).contains("正在上传第2张...")));
        Dynamic mine = feed(false)[0];
        String[] ids = mine.getImgFids().split(",");
        assertEquals(Arrays.asList("周末去爬山", 2), Arrays.asList(mine.getContent(), ids.length));
        for (String image : ids) {
            HttpURLConnection http = (HttpURLConnection) new URL("http://images.example/dynamic/" + image + "@!50p").openConnection();
            // Each uploaded image id must resolve on the image host; the @!50p suffix follows the
            // id.
            assertEquals(200, http.getResponseCode());
        }
        waitFor(() -> rows(lv) == 1);
        assertEquals(Arrays.asList("周末去爬山", "刚刚", mine.getDynamicId()),
                Arrays.asList(item(lv, 0).getContent(), item(lv, 0).getShowTime(), item(lv, 0).getDynamicId()));
        pull(m.findViewById(R.id.plv_dynamic_friend));
        // After a pull, the row's image ids match the server's copy of the post.
        waitFor(() -> rows(lv) == 1 && item(lv, 0).getImgFids().equals(mine.getImgFids()));
    }

    @Test
    public void publishingWhileTheServerIsDownKeepsThePostOnScreenForARetry() throws Exception {
        user("阿寅");
        MainActivity m = main();
        AddDynamicActivity add = publish(m);
        type(add, R.id.et_add_dynamic, "断网时发的");
        // With the stub server stopped, publishing must fail without closing the screen. The
        // finally block restarts the server even if an assertion fails.
        StubServer.stop();
        try {
            tap(add, "发布");
            // The connection-error toast appears, and the progress dialog is gone before the test
            // goes on.
            waitFor(() -> ShadowToast.showedToast("服务器连接异常，请检查您的网络设置或稍后重试！") && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(add.isFinishing());
        } finally {
            StubServer.start();
        }
        // A fresh account with the same name is logged in before the retry on the same, still open
        // screen.
        user("阿寅");
        tap(add, "发布");
        waitFor(add::isFinishing);
        ListView lv = list(m, R.id.plv_dynamic_friend);
        waitFor(() -> rows(lv) > 0 && feed(false)[0].getDynamicId().equals(item(lv, 0).getDynamicId()));
        // Exactly one row: the failed attempt left no extra post in the feed.
        assertEquals(1, rows(lv));
    }

    @Test
    public void retryingAfterAFailedImageUploadPublishesTheRest() throws Exception {
        user("阿卯");
        String dir = ctx().getCacheDir() + "/retry/";
        ArrayList<BeanStringBooleanM> three = new ArrayList<>();
        // The third path, gone.jpg, is never written, so its upload cannot succeed.
        for (String name : new String[]{"a", "b", "gone"}) three.add(new BeanStringBooleanM(dir + name + ".jpg", false));
        jpg(dir + "a.jpg");
        jpg(dir + "b.jpg");
        AddDynamicActivity add = open(AddDynamicActivity.class, new Intent(ctx(), AddDynamicActivity.class).putExtra("imagesPath", three));
        GridView gv = add.findViewById(R.id.gv_add_dynamic);
        type(add, R.id.et_add_dynamic, "两张");
        tap(add, "发布");
        // The failure toast comes with the progress dialog closed, and the screen stays open for a
        // retry.
        waitFor(() -> ShadowToast.showedToast("上传失败,请重试") && !ShadowDialog.getLatestDialog().isShowing());
        tile(gv, 2);
        // Result code 1 from tile 2's preview drops the missing image; the rules test shows the
        // same code deleting a tile.
        answer(add, forResult(add), 1, null);
        tap(add, "发布");
        waitFor(add::isFinishing);
        // The retry publishes the two images that exist.
        assertEquals(2, feed(false)[0].getImgFids().split(",").length);
    }

    @Test
    public void publishingToAManagedClubHeadsTheClubsFeed() throws Exception {
        user("阿丑");
        String club = club("登山社");
        MainActivity m = main();
        // The publish button is clicked again and again until a popup is shown, since the popup
        // can be missing at first.
        waitFor(() -> {
            m.findViewById(R.id.btm_publish).performClick();
            return popup() != null;
        });
        View menu = popup().getContentView();
        assertTrue(texts(menu).contains("个人动态|"));
        LinearLayout items = menu.findViewById(R.id.ll_item);
        // Club entries sit in ll_item, apart from the 个人动态 choice; the first is the club just
        // created, which this user manages.
        assertTrue(texts(items.getChildAt(0)).startsWith("登山社|"));
        items.getChildAt(0).performClick();
        popup().getContentView().findViewById(R.id.tvm_select_images).performClick();
        // Picking an image from the club's popup starts AddDynamicActivity as a club post:
        // dynamicType 1 with the club's id.
        answer(m, forResult(m), Activity.RESULT_OK, picked(jpg(ctx().getCacheDir() + "/pick/c.jpg")));
        Intent next = started(m, AddDynamicActivity.class);
        assertEquals(Arrays.asList(1, club), Arrays.asList(next.getIntExtra("dynamicType", 0), next.getStringExtra("groupId")));

        AddDynamicActivity add = open(AddDynamicActivity.class, next);
        type(add, R.id.et_add_dynamic, "周六登山");
        tap(add, "发布");
        waitFor(add::isFinishing);
        ListView clubs = list(m, R.id.plv_dynamic_group);
        // The club feed must be the one shown and must hold a row that carries a group id, so a
        // personal row would not pass.
        waitFor(() -> m.findViewById(R.id.plv_dynamic_group).isShown() && rows(clubs) == 1 && item(clubs, 0).getGroupId() != null);
        assertEquals("周六登山", item(clubs, 0).getContent());
        assertEquals(club, feed(true)[0].getGroupId());

        clickRow(clubs, 0);
        DynamicDetailActivity d = open(DynamicDetailActivity.class, forResult(m));
        View head = header(list(d, R.id.plv_dynamic_detail), 1);
        // A club post's detail shows the club name and an opening bracket as the author.
        assertTrue(text(head, R.id.tv_user_name).startsWith("登山社("));
        head.findViewById(R.id.rl_head).performClick();
        // Tapping that head opens the club's info page, not a user's.
        assertEquals(club, started(d, GroupInfoActivity.class).getStringExtra("groupId"));
    }
}
