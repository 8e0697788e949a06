/*
 * Loads seed-home.json beside the main seed, gives each activity and app derived file ids, and
 * puts generated PNG images and zip packages into the shared files map so that port 80 can serve
 * them. It then registers token-checked student-port routes. Area and college lookups read the
 * main seed's provinces. Club and activity lists go through collegePage, which resolves the
 * college, filters with matching and slices with page. Download reports are appended to
 * appDownloads. page copies only the named keys from each item, and it fails when pageNo or
 * pageSize is not a number or is below 1.
 */
package com.telmelio.stub;

import static com.telmelio.stub.StubServer.fail;
import static com.telmelio.stub.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's routes for colleges with provinces and cities, the clubs and activities of a college, the app market and download records.
 * Activities and apps are seeded from seed-home.json beside the main seed file; clubs are the shared `groups`.
 * An empty collegeId means the user's own college (all colleges when the profile has none).
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void add(StubServer s) {
        JSONObject seed = StubServer.readSeed(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")).resolveSibling("seed-home.json"));
        List<JSONObject> activities = new ArrayList<>(), apps = new ArrayList<>();
        for (Object o : seed.getJSONArray("activities")) {
            JSONObject a = (JSONObject) o;
            a.put("imgFid", a.getString("activityId") + ".png");
            s.files.put("/activityImages/" + a.getString("imgFid"), StubServer.png(64, 48, color(a.getString("activityId"))));
            activities.add(a);
        }
        for (Object o : seed.getJSONArray("apps")) {
            JSONObject a = (JSONObject) o;
            String id = a.getString("appId"), link = a.getString("link");
            a.put("appLogoFid", id + ".png");
            a.put("apkFid", link != null ? "link:" + link : id + ".apk");
            a.put("install", 0);
            StringBuilder screens = new StringBuilder();
            for (int i = 1; i <= a.getIntValue("screens"); i++) {
                screens.append(i > 1 ? "," : "").append(id).append('_').append(i).append(".png");
                s.files.put("/appmarket/screenimage/" + id + "_" + i + ".png", StubServer.png(90, 160, color(id + i)));
            }
            a.put("screenFids", screens.toString());
            s.files.put("/appmarket/logo/" + id + ".png", StubServer.png(48, 48, color(id)));
            if (link == null) {
                JSONObject v = new JSONObject();
                v.put("versionName", a.getString("appName"));
                v.put("versionCode", id);
                s.files.put("/download/appmarket/" + id + ".apk", StubServer.apk(v));
            }
            apps.add(a);
        }
        JSONArray provinces = s.seed.getJSONArray("provinces");

        s.student("/area/province/queryList", s.withToken((uid, p) -> ok(pick(provinces, "areaId", "areaName"))));
        s.student("/area/city/queryList", s.withToken((uid, p) -> {
            for (Object pr : provinces)
                if (((JSONObject) pr).getString("areaId").equals(p.get("provinceId")))
                    return ok(pick(((JSONObject) pr).getJSONArray("cities"), "areaId", "areaName"));
            return fail("省份不存在");
        }));
        s.student("/college/queryListByCity", s.withToken((uid, p) -> {
            for (JSONObject city : cities(provinces, null))
                if (city.getString("areaId").equals(p.get("cityId"))) return ok(colleges(city.getJSONArray("colleges"), ""));
            return fail("城市不存在");
        }));
        s.student("/college/queryListByCityName", s.withToken((uid, p) -> {
            JSONArray list = new JSONArray();
            for (JSONObject city : cities(provinces, p.get("provinceName")))
                if (city.getString("areaName").equals(p.get("cityName"))) list.addAll(colleges(city.getJSONArray("colleges"), ""));
            return ok(list);
        }));
        s.student("/college/queryListByName", s.withToken((uid, p) -> {
            JSONArray list = new JSONArray();
            String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
            for (JSONObject city : cities(provinces, null)) list.addAll(colleges(city.getJSONArray("colleges"), keyword));
            return ok(list);
        }));

        s.student("/college/group/queryList", s.withToken((uid, p) ->
                collegePage(s, uid, p, s.groups.values(), "groupName", "groupId", "groupName", "headFid", "intro")));
        s.student("/college/activity/queryList", s.withToken((uid, p) ->
                collegePage(s, uid, p, activities, "title", "activityId", "title", "imgFid", "startTime", "address")));

        s.student("/appmarket/app/queryList", s.withToken((uid, p) ->
                page(matching(apps, null, "appName", p.get("keyword")), p, "appId", "appName", "shortIntro", "appLogoFid", "apkFid", "install")));
        s.student("/appmarket/app/detail", s.withToken((uid, p) -> {
            JSONObject a = find(apps, p.get("appId"));
            return a == null ? fail("应用不存在") : ok(pick(a, "appId", "intro", "rewardIntro", "screenFids"));
        }));
        s.student("/appmarket/download/add", s.withToken((uid, p) -> {
            if (find(apps, p.get("appId")) == null) return fail("应用不存在");
            JSONObject r = new JSONObject(true);
            r.put("userId", uid);
            r.put("appId", p.get("appId"));
            try { r.put("status", Integer.parseInt(p.get("status"))); } catch (NumberFormatException e) { return fail("下载状态不正确"); }
            r.put("createTime", StubServer.now());
            s.appDownloads.add(r);
            return ok(null);
        }));
    }

    /** A page of the college's items (see the class note for an empty collegeId), filtered by keyword on nameKey. */
    static JSONObject collegePage(StubServer s, String uid, Map<String, String> p, Collection<JSONObject> all, String nameKey, String... keys) {
        String collegeId = StubServer.empty(p.get("collegeId")) ? s.users.get(uid).getString("collegeId") : p.get("collegeId");
        if (!StubServer.empty(collegeId) && !s.colleges.containsKey(collegeId)) return fail("学校不存在");
        return page(matching(all, StubServer.empty(collegeId) ? null : collegeId, nameKey, p.get("keyword")), p, keys);
    }

    static List<JSONObject> matching(Collection<JSONObject> all, String collegeId, String nameKey, String keyword) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : all)
            if ((collegeId == null || collegeId.equals(o.getString("collegeId")))
                    && (StubServer.empty(keyword) || o.getString(nameKey).contains(keyword.trim()))) list.add(o);
        return list;
    }

    /** The paging result {"list","total","pageSize","hasNextPage","nextPage"} for pageNo/pageSize. */
    static JSONObject page(List<JSONObject> all, Map<String, String> p, String... keys) {
        int no, size;
        try {
            no = Integer.parseInt(p.get("pageNo"));
            size = Integer.parseInt(p.get("pageSize"));
        } catch (NumberFormatException e) {
            return fail("分页参数不正确");
        }
        if (no < 1 || size < 1) return fail("分页参数不正确");
        JSONArray list = new JSONArray();
        for (long i = (long) (no - 1) * size; i < Math.min(all.size(), (long) no * size); i++) list.add(pick(all.get((int) i), keys));
        boolean more = (long) no * size < all.size();
        JSONObject r = new JSONObject(true);
        r.put("list", list);
        r.put("total", all.size());
        r.put("pageSize", size);
        r.put("hasNextPage", more);
        r.put("nextPage", more ? no + 1 : no);
        return ok(r);
    }

    static List<JSONObject> cities(JSONArray provinces, String provinceName) {
        List<JSONObject> list = new ArrayList<>();
        for (Object pr : provinces)
            if (provinceName == null || ((JSONObject) pr).getString("areaName").equals(provinceName))
                for (Object c : ((JSONObject) pr).getJSONArray("cities")) list.add((JSONObject) c);
        return list;
    }

    static JSONArray colleges(JSONArray colleges, String keyword) {
        JSONArray list = new JSONArray();
        for (Object c : colleges)
            if (((JSONObject) c).getString("collegeName").contains(keyword)) list.add(pick((JSONObject) c, "collegeId", "collegeName", "logo"));
        return list;
    }

    static JSONObject find(List<JSONObject> apps, String appId) {
        for (JSONObject a : apps) if (a.getString("appId").equals(appId)) return a;
        return null;
    }

    static JSONArray pick(JSONArray all, String... keys) {
        JSONArray list = new JSONArray();
        for (Object o : all) list.add(pick((JSONObject) o, keys));
        return list;
    }

    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) r.put(k, o.get(k));
        return r;
    }

    static String color(String id) { return String.format("%06X", id.hashCode() & 0xFFFFFF); }
}
