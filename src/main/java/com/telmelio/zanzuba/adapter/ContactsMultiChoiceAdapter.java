/*
 * Adds data replacement and release on top of ContactsAdapter; setAdapterData leaves the section
 * rebuild to the caller, while destroy triggers it itself.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;

import com.telmelio.zanzuba.bean.im.Friend;

import java.util.List;

/***
 * @Description 类描述：通讯录页（ClubFragment）的列表适配器，数据由setAdapterData替换
 */
public class ContactsMultiChoiceAdapter extends ContactsAdapter {

    public ContactsMultiChoiceAdapter(Context context, List<Friend> list) {
        super(context, list);
    }

    /** 设置数据，随后需调用notifyDataSetChanged */
    public void setAdapterData(List<Friend> list) {
        this.mList = list;
    }

    /** 页面销毁时释放数据，列表随之变空 */
    public void destroy() {
        // A null list makes getCount return 0, so the rebuild leaves empty section tables and an
        // empty list.
        mList = null;
        notifyDataSetChanged();
    }
}
