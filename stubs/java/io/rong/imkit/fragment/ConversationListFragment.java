/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * 会话列表。本替身没有服务器上的会话，只占位：一个用所设适配器的 ListView（通常为空）。
 */
public class ConversationListFragment extends Fragment {
    private ConversationListAdapter mAdapter;

    public static ConversationListFragment getInstance() {
        return new ConversationListFragment();
    }

    public void setAdapter(ConversationListAdapter adapter) {
        mAdapter = adapter;
    }

    /** rong://&lt;包名&gt;/conversationlist?private=false&amp;group=true...：各会话类型是否聚合显示（本替身没有会话，不用它）。 */
    public void setUri(Uri uri) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // With no adapter set, this stub's list stays empty, while the SDK's own fragment makes a
        // default adapter and loads the stored conversations into it.
        if (mAdapter != null) {
            listView.setAdapter(mAdapter);
        }
        return listView;
    }
}
