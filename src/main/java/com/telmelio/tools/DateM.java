package com.telmelio.tools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/***
 * @Description 类描述：日期工具，时间文本格式 yyyy-MM-dd HH:mm:ss
 */
public class DateM {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /***
     * @Description 功能描述：当前时间，如 2016-05-01 08:30:00
     */
    public static String getNow() {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
    }

    /***
     * @Description 功能描述：from 到 to 相差的整天数；任一为空或无法解析时返回 0
     */
    public static long getDiffDate(String from, String to) {
        Date dFrom = parse(from);
        Date dTo = parse(to);
        if (dFrom == null || dTo == null) {
            return 0;
        }
        return (dTo.getTime() - dFrom.getTime()) / (24L * 60 * 60 * 1000);
    }

    private static Date parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] formats = {FORMAT, "yyyy-MM-dd"};
        for (String f : formats) {
            try {
                return new SimpleDateFormat(f, Locale.CHINA).parse(text.trim());
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        return null;
    }

    /***
     * @Description 功能描述：本月 1 号是星期几（星期日 = 0 … 星期六 = 6），即签到表格中 1 号之前的空格数
     */
    public static int getWeekOne() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /***
     * @Description 功能描述：本月天数
     */
    public static int getCurrentMonthDay() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /***
     * @Description 功能描述：今天是本月几号（从 1 开始）
     */
    public static int getNowDate() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
