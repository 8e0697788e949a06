package com.telmelio.tools;

import android.text.TextUtils;

import java.io.File;

/***
 * @Description 类描述：文件工具
 */
public class FileM {

    /***
     * @Description 功能描述：路径对应的文件是否存在
     */
    public static boolean IsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
