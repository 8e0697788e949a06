package com.telmelio.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The server stand-in's routes for posts of friends and of clubs, views, likes, comments and replies, deletions.
 * The friends' feed holds the personal posts of the user and of the user's friends; the clubs' feed the posts of the
 * clubs the user manages or belongs to. Lists are newest first; a view is one user opening the post's comments.
 */
final class DynamicRoutes {

    /** One post; groupId is "" for a personal post. */
    static final class Post {
        String id, groupId, userId, content, imgFids, device;
        long time = System.currentTimeMillis();
        final Set<String> viewers = new HashSet<>();
        final Map<String, Long> supports = new LinkedHashMap<>();   // userId -> time, oldest first
        final List<JSONObject> comments = new ArrayList<>();        // newest first
    }

    private final StubServer s;
    private final List<Post> posts = new ArrayList<>();             // newest first
    private int nextId = 1;

    private DynamicRoutes(StubServer s) {
        this.s = s;
    }

    static void add(StubServer s) {
        new DynamicRoutes(s).routes();
    }

    void routes() {
        s.student("/dynamic/student/queryList", s.withToken((uid, p) -> {
            Set<String> friends = FriendRoutes.friendIds(s, uid);
            return feed(uid, p, d -> d.groupId.isEmpty() && (d.userId.equals(uid) || friends.contains(d.userId)));
        }));
        s.student("/dynamic/group/queryList", s.withToken((uid, p) -> feed(uid, p, d -> inClub(uid, s.groups.get(d.groupId)))));
        s.student("/dynamic/student/add", s.withToken((uid, p) -> publish(uid, p, "")));
        s.student("/dynamic/group/add", s.withToken((uid, p) -> {
            JSONObject club = s.groups.get(p.get("groupId"));
            if (club == null) return StubServer.fail("社团不存在");
            if (!uid.equals(club.getString("managerId"))) return StubServer.fail("只有社团管理员才能发布社团动态");
            return publish(uid, p, p.get("groupId"));
        }));
        s.student("/dynamic/student/delete", s.withToken((uid, p) -> {
            Post d = post(p);
            if (d == null || !d.groupId.isEmpty()) return StubServer.fail("动态不存在");
            if (!d.userId.equals(uid)) return StubServer.fail("只能删除自己的动态");
            posts.remove(d);
            return StubServer.ok(null);
        }));
        s.student("/dynamic/group/delete", s.withToken((uid, p) -> {
            Post d = post(p);
            if (d == null || d.groupId.isEmpty()) return StubServer.fail("动态不存在");
            JSONObject club = s.groups.get(d.groupId);
            if (!d.userId.equals(uid) && (club == null || !uid.equals(club.getString("managerId"))))
                return StubServer.fail("只能删除自己的动态");
            posts.remove(d);
            return StubServer.ok(null);
        }));
        s.student("/dynamic/support/add", s.withToken((uid, p) -> {
            Post d = post(p);
            if (d == null) return StubServer.fail("动态不存在");
            boolean liked = d.supports.remove(uid) == null;
            if (liked) d.supports.put(uid, System.currentTimeMillis());
            return StubServer.ok(String.valueOf(liked));
        }));
        s.student("/dynamic/support/queryList", s.withToken((uid, p) -> {
            Post d = post(p);
            if (d == null) return StubServer.fail("动态不存在");
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<String, Long> e : d.supports.entrySet()) {
                JSONObject u = s.users.get(e.getKey()), r = new JSONObject(true);
                r.put("userId", e.getKey());
                r.put("userName", u.getString("name"));
                r.put("headimgFid", u.getString("headFid"));
                r.put("showTime", showTime(e.getValue()));
                list.add(0, r);
            }
            return StubServer.ok(page(list, p));
        }));
        s.student("/dynamic/comment/add", s.withToken((uid, p) -> comment(uid, p, null)));
        s.student("/dynamic/comment/reply", s.withToken((uid, p) -> {
            JSONObject to = s.users.get(p.get("replyToUserId"));
            return to == null ? StubServer.fail("回复的用户不存在") : comment(uid, p, to);
        }));
        s.student("/dynamic/comment/queryList", s.withToken((uid, p) -> {
            Post d = post(p);
            if (d == null) return StubServer.fail("动态不存在");
            if ("1".equals(p.get("pageNo"))) d.viewers.add(uid);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : d.comments) {
                JSONObject r = new JSONObject(true);
                r.putAll(c);
                r.put("showTime", showTime(c.getLongValue("time")));
                r.remove("time");
                list.add(r);
            }
            return StubServer.ok(page(list, p));
        }));
    }

    JSONObject publish(String uid, Map<String, String> p, String groupId) {
        if (StubServer.empty(p.get("content")) && StubServer.empty(p.get("imgFids"))) return StubServer.fail("请输入动态内容");
        Post d = new Post();
        d.id = "d" + nextId++;
        d.groupId = groupId;
        d.userId = uid;
        d.content = p.get("content") == null ? "" : p.get("content");
        d.imgFids = p.get("imgFids") == null ? "" : p.get("imgFids");
        d.device = p.get("equipmentName") == null ? "" : p.get("equipmentName");
        posts.add(0, d);
        return StubServer.ok(d.id);
    }

    JSONObject comment(String uid, Map<String, String> p, JSONObject to) {
        Post d = post(p);
        if (d == null) return StubServer.fail("动态不存在");
        if (StubServer.empty(p.get("content"))) return StubServer.fail("请输入内容");
        JSONObject u = s.users.get(uid), c = new JSONObject(true);
        c.put("dynamicId", d.id);
        c.put("userId", uid);
        c.put("userName", u.getString("name"));
        c.put("headimgFid", u.getString("headFid"));
        c.put("content", p.get("content"));
        c.put("replyToUserId", to == null ? "" : to.getString("userId"));
        c.put("replyToUserName", to == null ? "" : to.getString("name"));
        c.put("isReply", to != null);
        c.put("time", System.currentTimeMillis());
        d.comments.add(0, c);
        return StubServer.ok(null);
    }

    JSONObject feed(String uid, Map<String, String> p, Predicate<Post> shown) {
        String keyword = p.get("keyword");
        List<JSONObject> list = new ArrayList<>();
        for (Post d : posts)
            if (shown.test(d) && (StubServer.empty(keyword) || d.content.contains(keyword))) list.add(view(uid, d));
        return StubServer.ok(page(list, p));
    }

    /** A post as the app's Dynamic bean reads it, for the user uid. */
    JSONObject view(String uid, Post d) {
        JSONObject u = s.users.get(d.userId), club = s.groups.get(d.groupId), r = new JSONObject(true);
        r.put("dynamicId", d.id);
        r.put("groupId", d.groupId);
        r.put("groupName", club == null ? "" : club.getString("groupName"));
        r.put("collegeName", club == null ? u.getString("collegeName") : club.getString("collegeName"));
        r.put("userId", d.userId);
        r.put("userName", u.getString("name"));
        r.put("headimgFid", club == null ? u.getString("headFid") : club.getString("headFid"));
        r.put("viewNumber", d.viewers.size());
        r.put("showTime", showTime(d.time));
        r.put("equipment_name", d.device);
        r.put("content", d.content);
        r.put("imgFids", d.imgFids);
        r.put("commentNumber", d.comments.size());
        r.put("supportNumber", d.supports.size());
        r.put("isSupport", d.supports.containsKey(uid));
        return r;
    }

    Post post(Map<String, String> p) {
        for (Post d : posts) if (d.id.equals(p.get("dynamicId"))) return d;
        return null;
    }

    static boolean inClub(String uid, JSONObject club) {
        return club != null && (uid.equals(club.getString("managerId")) || club.getJSONArray("members").contains(uid));
    }

    /** {"list","total","pageSize","hasNextPage","nextPage"} of one page of all. */
    static JSONObject page(List<JSONObject> all, Map<String, String> p) {
        int no = Math.max(1, number(p.get("pageNo"), 1)), size = Math.max(1, number(p.get("pageSize"), 20));
        int from = Math.min(all.size(), (no - 1) * size), to = Math.min(all.size(), from + size);
        JSONObject r = new JSONObject(true);
        r.put("list", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        r.put("total", all.size());
        r.put("pageSize", size);
        r.put("hasNextPage", to < all.size());
        r.put("nextPage", to < all.size() ? no + 1 : no);
        return r;
    }

    static int number(String v, int otherwise) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String showTime(long t) {
        long minutes = (System.currentTimeMillis() - t) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(t));
    }
}
