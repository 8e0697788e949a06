/*
 * Shows each search hit's name and a label for its kind.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;

import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;

import java.util.HashMap;
import java.util.List;

/***
 * @Description 类描述：搜索赞友/社团的结果（行的键：type、userId、name）
 */
public class SearchFriendResultAdapter extends AdapterM<HashMap<String, String>> {

    public SearchFriendResultAdapter(Context context, int resourceId, List<HashMap<String, String>> dataList) {
        super(context, resourceId, dataList);
    }

    @Override
    public void convert(ViewHolderM holder, HashMap<String, String> model) {
        holder.setText(R.id.tv_search_name, model.get("name"));
        // Only the exact type group is labelled 社团; any other value or a missing key is labelled
        // 赞友.
        holder.setText(R.id.tv_search_type, "group".equals(model.get("type")) ? "社团" : "赞友");
    }
}
