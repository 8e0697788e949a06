package com.telmelio.tools;

import java.io.Serializable;

/***
 * @Description 类描述：字符串键 + 布尔值（如 图片路径 + 是否已上传）
 */
public class BeanStringBooleanM implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private boolean value;

    public BeanStringBooleanM(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
