package com.telmelio.tools;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

import java.lang.reflect.Array;
import java.util.List;

/***
 * @Description 类描述：JSON 与 bean 互转（fastjson，按属性名映射）
 */
public class JsonM {

    /***
     * @Description 功能描述：取 JSON 对象中某个键的值（文本形式），键不存在时抛出 JSONException
     */
    public static String getJsonValue(org.json.JSONObject jo, String key) throws JSONException {
        return jo.getString(key);
    }

    /***
     * @Description 功能描述：JSON 文本转 bean，空文本返回 null
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /***
     * @Description 功能描述：JSON 数组转 bean 数组，数组的运行时类型为 clazz[]；空文本返回空数组
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(String json, Class<T> clazz) {
        List<T> list = TextUtils.isEmpty(json) ? null : JSON.parseArray(json, clazz);
        int size = list == null ? 0 : list.size();
        T[] array = (T[]) Array.newInstance(clazz, size);
        return size == 0 ? array : list.toArray(array);
    }

    /***
     * @Description 功能描述：分页对象转 Paging，JSON 形如
     * {"list":[...], "total":n, "hasNextPage":true|false, "nextPage":n, "pageSize":n}；
     * list 解析成 clazz[]（缺省为空数组）。空文本返回 null
     */
    public static <T> Paging parsePaging(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jo = JSON.parseObject(json);
        if (jo == null) {
            return null;
        }
        Paging paging = new Paging();
        paging.setList(parseArray(jo.getString("list"), clazz));
        paging.setTotal(jo.getIntValue("total"));
        paging.setHasNextPage(jo.getBooleanValue("hasNextPage"));
        paging.setNextPage(jo.getIntValue("nextPage"));
        paging.setPageSize(jo.getIntValue("pageSize"));
        return paging;
    }

    /***
     * @Description 功能描述：bean 转 JSON 文本
     */
    public static String toJSON(Object bean) {
        return JSON.toJSONString(bean);
    }
}
