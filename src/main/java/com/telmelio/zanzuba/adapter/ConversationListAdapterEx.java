/*
 * Adjusts each conversation row after the library has bound it: the title view shows the target id
 * when the title is empty and gets an unread suffix.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

/***
 * @Description 类描述：会话列表适配器。无标题的会话显示对方id，有未读消息时标题后加“(未读数)”
 */
public class ConversationListAdapterEx extends ConversationListAdapter {

    public ConversationListAdapterEx(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        super.bindView(v, position, data);
        TextView tvTitle = (TextView) v.findViewById(android.R.id.text1);
        String title = TextUtils.isEmpty(data.getUIConversationTitle())
                ? data.getConversationTargetId() : data.getUIConversationTitle();
        int unread = data.getUnReadMessageCount();
        // Three unread messages on title T give T(3); zero leaves the title as it is.
        tvTitle.setText(unread > 0 ? title + "(" + unread + ")" : title);
    }
}
