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
        return ConvertM.dp2px(context, dip);
    }
}
