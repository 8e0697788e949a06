package com.telmelio.tools;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/***
 * @Description 类描述：通用适配器的行视图持有者，缓存行内控件。
 */
public class ViewHolderM {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolderM(Context context, ViewGroup parent, int layoutId, int position) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
        mPosition = position;
    }

    /***
     * @Description 功能描述：复用 convertView 的持有者（并更新位置），或新建一个
     */
    public static ViewHolderM get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderM)) {
            return new ViewHolderM(context, parent, layoutId, position);
        }
        ViewHolderM holder = (ViewHolderM) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    /***
     * @Description 功能描述：按 id 取行内控件（首次查找后缓存）
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public ViewHolderM setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }
}
