/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表的适配器。子类可覆盖 newView（创建一行）和 bindView（填充一行）。
 * 默认一行是 android.R.layout.simple_list_item_2：标题，和最后一条文本消息。
 */
public class ConversationListAdapter extends BaseAdapter {
    protected final Context mContext;
    /**
     * No method here adds to this list, so getCount is always 0 and getView never runs in this
     * stub; in the SDK, the conversation list fragment fills its adapter with the user's
     * conversations.
     */
    private final List<UIConversation> mList = new ArrayList<UIConversation>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, group, false);
    }

    protected void bindView(View v, int position, UIConversation data) {
        ((TextView) v.findViewById(android.R.id.text1)).setText(data.getUIConversationTitle());
        String text = data.getMessageContent() instanceof TextMessage
                ? ((TextMessage) data.getMessageContent()).getContent() : "";
        ((TextView) v.findViewById(android.R.id.text2)).setText(text);
    }
}
