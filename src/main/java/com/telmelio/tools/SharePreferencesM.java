package com.telmelio.tools;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * @Description 类描述：SharedPreferences 读写，按值的类型（String/Integer/Boolean/Float/Long）存取
 */
public class SharePreferencesM {

    private static SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /***
     * @Description 功能描述：保存；其他类型按 toString() 存为字符串
     */
    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = sp(context, fileName).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /***
     * @Description 功能描述：读取，类型由默认值决定；默认值为其他类型时按字符串读取
     */
    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences sp = sp(context, fileName);
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void remove(Context context, String fileName, String key) {
        sp(context, fileName).edit().remove(key).apply();
    }

    public static void clear(Context context, String fileName) {
        sp(context, fileName).edit().clear().apply();
    }

    /***
     * @Description 功能描述：是否含有某个键。注意参数顺序为 (context, key, fileName)，与唯一调用者 SharePreferencesUtils 一致
     */
    public static boolean contains(Context context, String key, String fileName) {
        return sp(context, fileName).contains(key);
    }
}
