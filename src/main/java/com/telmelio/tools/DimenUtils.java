package com.telmelio.tools;

import android.content.Context;

/***
 * @Description 类描述：尺寸换算
 */
public class DimenUtils {

    /***
     * @Description 功能描述：dip 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
