package com.telmelio.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/***
 * @Description 类描述：通用适配器（ListView / GridView），子类只需实现 convert。
 * The caller's list is kept by reference: change it in place, then call notifyDataSetChanged().
 */
public abstract class AdapterM<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public AdapterM(Context context, int layoutId, List<T> dataList) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mDatas = dataList;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderM holder = ViewHolderM.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /***
     * @Description 功能描述：把一条数据填到行视图上
     */
    public abstract void convert(ViewHolderM holder, T item);
}
