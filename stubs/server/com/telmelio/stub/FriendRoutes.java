package com.telmelio.stub;

import static com.telmelio.stub.StubServer.fail;
import static com.telmelio.stub.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The server stand-in's routes for users, friendships and requests between them, remarks, the friends list and the
 * list of a user's clubs (with their changes since a time), verification messages and IM tokens (student server).
 * A club's members ("members", userIds) and "managerId" are kept in s.groups by ClubRoutes, its join applications
 * {applyId, groupId, userId, content, status} in s.groupApplies ("1" = approved).
 */
final class FriendRoutes {

    private final StubServer s;
    private final Map<String, Map<String, String>> remarks = new HashMap<>();  // userId -> friendId -> my remark ("" none): the friendships
    private final List<JSONObject> requests = new ArrayList<>();                // friend requests {applyId, fromId, toId, content, status "3" open | "1" agreed, time}
    private final Map<String, Map<String, JSONObject>> sent = new HashMap<>();  // "userId list" -> id -> row as last seen, with updateTime
    private final Map<String, String> imTokens = new HashMap<>();               // userId -> IM token

    private FriendRoutes(StubServer s) {
        this.s = s;
    }

    private static final Map<StubServer, FriendRoutes> BY_SERVER = new java.util.WeakHashMap<>();

    static void add(StubServer s) {
        FriendRoutes r = new FriendRoutes(s);
        BY_SERVER.put(s, r);
        r.routes();
    }

    /** The ids of a user's friends (DynamicRoutes reads them for the friends' feed). */
    static Set<String> friendIds(StubServer s, String userId) {
        Map<String, String> mine = BY_SERVER.get(s).remarks.get(userId);
        return mine == null ? new HashSet<>() : new HashSet<>(mine.keySet());
    }

    void routes() {
        s.student("/im/token/get", s.withToken((uid, p) -> ok(imTokens.computeIfAbsent(uid, k -> s.hex(16)))));
        s.student("/im/search", s.withToken(this::search));
        s.student("/im/userInfo/detail", s.withToken(this::detail));
        s.student("/im/friend/apply", s.withToken(this::apply));
        s.student("/im/friend/agree", s.withToken(this::agree));
        s.student("/im/friend/remark", s.withToken((uid, p) -> {
            Map<String, String> mine = remarks.get(uid);
            if (mine == null || !mine.containsKey(p.get("userId"))) return fail("对方不是您的赞友");
            mine.put(p.get("userId"), p.get("remark") == null ? "" : p.get("remark").trim());
            return ok(null);
        }));
        s.student("/im/friend/queryList", s.withToken((uid, p) -> ok(changes(uid + " friend", "userId", friends(uid), null))));
        s.student("/im/friend/queryListNew", s.withToken((uid, p) -> since(p) == null ? fail("缺少更新时间")
                : ok(changes(uid + " friend", "userId", friends(uid), since(p)))));
        s.student("/im/group/queryList", s.withToken((uid, p) -> ok(changes(uid + " group", "groupId", clubs(uid), null))));
        s.student("/im/group/queryListNew", s.withToken((uid, p) -> since(p) == null ? fail("缺少更新时间")
                : ok(changes(uid + " group", "groupId", clubs(uid), since(p)))));
        s.student("/im/apply/queryList", s.withToken(this::applies));
    }

    /** type "group": clubs by name or school name; otherwise other users by name or phone number. */
    JSONObject search(String uid, Map<String, String> p) {
        String kw = p.get("keyword") == null ? "" : p.get("keyword").trim();
        JSONArray list = new JSONArray();
        if (kw.isEmpty()) return ok(list);
        if ("group".equals(p.get("type"))) {
            for (JSONObject g : s.groups.values())
                if (has(g.getString("groupName"), kw) || has(g.getString("collegeName"), kw))
                    list.add(row("type", "group", "userId", g.getString("groupId"), "name", g.getString("groupName"), "headFid", g.getString("headFid")));
        } else {
            for (JSONObject a : s.users.values())
                if (!a.getString("userId").equals(uid) && (has(a.getString("name"), kw) || kw.equals(a.getString("mobilePhone"))))
                    list.add(row("type", "friend", "userId", a.getString("userId"), "name", a.getString("name"),
                            "headFid", a.getString("headFid"), "collegeName", a.getString("collegeName")));
        }
        return ok(list);
    }

    /** A user's profile with my remark and the relation: 1 friends, 3 they asked me, 4 I asked them, 2 none. */
    JSONObject detail(String uid, Map<String, String> p) {
        JSONObject a = s.users.get(p.get("userId"));
        if (a == null) return fail("用户不存在");
        String fid = a.getString("userId");
        Map<String, String> mine = remarks.get(uid);
        int status = mine != null && mine.containsKey(fid) ? 1 : open(fid, uid) != null ? 3 : open(uid, fid) != null ? 4 : 2;
        return ok(row("userId", fid, "name", a.getString("name"), "headFid", a.getString("headFid"), "sex", a.getString("sex"),
                "collegeName", a.getString("collegeName"), "displayName", status == 1 ? mine.get(fid) : "", "status", status));
    }

    JSONObject apply(String uid, Map<String, String> p) {
        String fid = p.get("userId");
        if (!s.users.containsKey(fid)) return fail("用户不存在");
        if (fid.equals(uid)) return fail("不能添加自己为赞友");
        if (remarks.containsKey(uid) && remarks.get(uid).containsKey(fid)) return fail("对方已经是您的赞友");
        JSONObject r = open(uid, fid);
        if (r == null) {
            requests.add(r = row("applyId", s.hex(8), "fromId", uid, "toId", fid, "status", "3"));
        }
        r.put("content", p.get("content"));
        r.put("time", StubServer.now());
        return ok(r.getString("applyId"));
    }

    /** Agrees to the open request from userId: both become friends (each with no remark). */
    JSONObject agree(String uid, Map<String, String> p) {
        String fid = p.get("userId");
        if (open(fid, uid) == null) return fail("没有该赞友的申请");
        for (JSONObject r : requests)
            if (r.getString("fromId").equals(fid) && r.getString("toId").equals(uid)
                    || r.getString("fromId").equals(uid) && r.getString("toId").equals(fid)) r.put("status", "1");
        remarks.computeIfAbsent(uid, k -> new LinkedHashMap<>()).putIfAbsent(fid, "");
        remarks.computeIfAbsent(fid, k -> new LinkedHashMap<>()).putIfAbsent(uid, "");
        return ok(null);
    }

    /** Friend requests to me, my applications to clubs, and applications to the clubs I manage. */
    JSONObject applies(String uid, Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (int i = requests.size() - 1; i >= 0; i--) {
            JSONObject r = requests.get(i);
            if (r.getString("toId").equals(uid))
                list.add(row("applyType", "friend", "applyId", r.getString("fromId"), "applyTitle", name(r.getString("fromId")),
                        "applyStatus", r.getString("status"), "content", r.getString("content")));
        }
        for (JSONObject a : s.groupApplies) {
            JSONObject g = s.groups.get(a.getString("groupId"));
            if (g == null) continue;
            boolean done = "1".equals(String.valueOf(a.get("status")));
            if (uid.equals(a.getString("userId")))
                list.add(row("applyType", "groupme", "applyId", g.getString("groupId"), "applyTitle", g.getString("groupName"),
                        "applyStatus", done ? "1" : "4", "content", a.getString("content")));
            if (uid.equals(g.getString("managerId")))
                list.add(row("applyType", "groupother", "applyId", a.getString("userId") + "," + g.getString("groupId"),
                        "applyTitle", name(a.getString("userId")) + "（" + g.getString("groupName") + "）",
                        "applyStatus", done ? "1" : "3", "content", a.getString("content")));
        }
        return ok(list);
    }

    List<JSONObject> friends(String uid) {
        List<JSONObject> list = new ArrayList<>();
        Map<String, String> mine = remarks.get(uid);
        if (mine != null) for (Map.Entry<String, String> e : mine.entrySet()) {
            JSONObject a = s.users.get(e.getKey());
            list.add(row("userId", e.getKey(), "name", a.getString("name"), "displayName", e.getValue(), "headFid", a.getString("headFid")));
        }
        return list;
    }

    List<JSONObject> clubs(String uid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : s.groups.values()) {
            boolean member = uid.equals(g.getString("managerId"));
            JSONArray members = g.getJSONArray("members");
            if (members != null) for (Object m : members) member |= uid.equals(String.valueOf(m));
            if (member) list.add(row("groupId", g.getString("groupId"), "groupName", g.getString("groupName"), "headFid", g.getString("headFid")));
        }
        return list;
    }

    /**
     * Compares a user's list with the rows last seen for it; a new or changed row, or a row gone (isDelete true), is
     * stamped with the time now. since null: the current rows; else every row stamped at or after since.
     */
    JSONArray changes(String key, String idKey, List<JSONObject> current, String since) {
        Map<String, JSONObject> seen = sent.computeIfAbsent(key, k -> new LinkedHashMap<>());
        String now = StubServer.now();
        Set<String> ids = new HashSet<>();
        for (JSONObject o : current) {
            o.put("isDelete", false);
            JSONObject last = seen.get(o.getString(idKey));
            boolean changed = last == null;
            for (String k : o.keySet()) changed |= last != null && !Objects.equals(o.get(k), last.get(k));
            if (changed) {
                o.put("updateTime", now);
                seen.put(o.getString(idKey), o);
            }
            ids.add(o.getString(idKey));
        }
        for (JSONObject o : seen.values())
            if (!ids.contains(o.getString(idKey)) && !o.getBooleanValue("isDelete")) {
                o.put("isDelete", true);
                o.put("updateTime", now);
            }
        JSONArray list = new JSONArray();
        for (JSONObject o : seen.values())
            if (since == null ? !o.getBooleanValue("isDelete") : o.getString("updateTime").compareTo(since) >= 0) list.add(o);
        return list;
    }

    JSONObject open(String from, String to) {
        for (JSONObject r : requests)
            if (r.getString("fromId").equals(from) && r.getString("toId").equals(to) && "3".equals(r.getString("status"))) return r;
        return null;
    }

    String name(String userId) {
        JSONObject a = s.users.get(userId);
        return a == null ? "" : a.getString("name");
    }

    static String since(Map<String, String> p) {
        return StubServer.empty(p.get("lastUpdateTime")) ? null : p.get("lastUpdateTime").trim();
    }

    static boolean has(String text, String kw) {
        return text != null && text.contains(kw);
    }

    static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
