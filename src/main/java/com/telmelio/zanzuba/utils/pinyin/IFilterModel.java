/*
 * Supplies the string key by which implementing items are filtered.
 */
package com.telmelio.zanzuba.utils.pinyin;

/**
 * 过滤类
 */
public interface IFilterModel {

    public String getFilterKey();
}
