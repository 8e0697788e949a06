package com.telmelio.stub;

import static com.telmelio.stub.StubServer.empty;
import static com.telmelio.stub.StubServer.fail;
import static com.telmelio.stub.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The server stand-in's routes for clubs with managers and members, creating clubs, join applications, the clubs a user manages
 * (student server). A club in s.groups: {groupId, groupName, headFid, intro, collegeId, collegeName, managerId, members (userIds)};
 * an application in s.groupApplies: {applyId, groupId, userId, content, status 0 open | "1" approved}.
 */
final class ClubRoutes {

    private ClubRoutes() {
    }

    static void add(StubServer s) {
        // 创建社团：创建者是管理员和第一个成员；headFid 是已上传的 groupHeadPhoto/<headFid>
        s.student("/group/add", s.withToken((uid, p) -> {
            String name = p.get("groupName"), collegeId = p.get("collegeId");
            if (empty(name)) return fail("请输入社团名称");
            if (empty(p.get("headFid"))) return fail("请选择一个头像");
            if (!s.colleges.containsKey(collegeId)) return fail("请选择学校");
            String id;
            do id = "g" + s.hex(4); while (s.groups.containsKey(id));
            JSONObject g = new JSONObject(true);
            g.put("groupId", id);
            g.put("groupName", name.trim());
            g.put("headFid", p.get("headFid"));
            g.put("intro", "");
            g.put("collegeId", collegeId);
            g.put("collegeName", s.colleges.get(collegeId));
            g.put("managerId", uid);
            g.put("members", new JSONArray());
            g.getJSONArray("members").add(uid);
            s.groups.put(id, g);
            return ok(id);
        }));
        // 申请加入社团：等社团管理员同意（同一社团未处理的申请只留一条，内容以最后一次为准）
        s.student("/im/group/apply", s.withToken((uid, p) -> {
            JSONObject g = s.groups.get(p.get("groupId"));
            if (g == null) return fail("社团不存在");
            if (uid.equals(g.getString("managerId")) || g.getJSONArray("members").contains(uid)) return fail("您已经是该社团成员");
            JSONObject a = null;
            for (JSONObject o : s.groupApplies)
                if (o.getString("groupId").equals(g.getString("groupId")) && o.getString("userId").equals(uid) && !"1".equals(o.getString("status"))) a = o;
            if (a == null) {
                s.groupApplies.add(a = new JSONObject(true));
                a.put("applyId", s.hex(8));
                a.put("groupId", g.getString("groupId"));
                a.put("userId", uid);
                a.put("status", 0);
            }
            a.put("content", p.get("content") == null ? "" : p.get("content"));
            return ok(a.getString("applyId"));
        }));
        // 我管理的社团
        s.student("/group/queryManageList", s.withToken((uid, p) -> {
            JSONArray list = new JSONArray();
            for (JSONObject g : s.groups.values())
                if (uid.equals(g.getString("managerId"))) {
                    JSONObject r = new JSONObject(true);
                    r.put("groupId", g.getString("groupId"));
                    r.put("groupName", g.getString("groupName"));
                    r.put("headFid", g.getString("headFid"));
                    list.add(r);
                }
            return ok(list);
        }));
    }
}
