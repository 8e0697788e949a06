package com.telmelio.tools;

import android.content.Context;

/***
 * @Description 类描述：单位换算
 */
public class ConvertM {

    /***
     * @Description 功能描述：dp 转 px（四舍五入）
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
