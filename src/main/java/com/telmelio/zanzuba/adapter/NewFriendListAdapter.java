/*
 * Turns each verification-message map into a title, a fixed content line chosen by applyType and a
 * status label.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;

import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;

import java.util.HashMap;
import java.util.List;

/***
 * @Description 类描述：验证消息列表（行的键：applyType、applyId、applyTitle、applyStatus）
 */
public class NewFriendListAdapter extends AdapterM<HashMap<String, String>> {

    public NewFriendListAdapter(Context context, int resourceId, List<HashMap<String, String>> dataList) {
        super(context, resourceId, dataList);
    }

    @Override
    public void convert(ViewHolderM holder, HashMap<String, String> model) {
        String applyType = model.get("applyType");
        String content;
        // groupme and groupother are club applications; any other type, including a missing one,
        // is treated as a friend request.
        if ("groupme".equals(applyType)) {
            content = "我申请加入该社团";
        } else if ("groupother".equals(applyType)) {
            content = "申请加入社团";
        } else {
            content = "请求添加你为赞友";
        }
        // applyStatus与联系人详情的DETAIL_TYPE一致：1已是好友/已通过，3等待我验证
        String status = model.get("applyStatus");
        holder.setText(R.id.tv_apply_title, model.get("applyTitle"));
        holder.setText(R.id.tv_apply_content, content);
        // Status 1 shows 已通过 and 3 shows 待验证; every other value, including null, leaves the label
        // blank.
        holder.setText(R.id.tv_apply_status, "1".equals(status) ? "已通过" : "3".equals(status) ? "待验证" : "");
    }
}
