/*
 * Fills one row per person who liked a post, reusing the comment row's views: avatar, name, time
 * and the fixed line 赞了这条动态 in place of comment text.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.bean.dynamic.Support;
import com.telmelio.zanzuba.utils.ImageUtil;

import java.util.List;

/**
 * @类:DynamicSupportAdapter
 * @描述:动态点赞人列表（复用评论行布局）
 */
public class DynamicSupportAdapter extends AdapterM<Support> {

    public DynamicSupportAdapter(Context context, int resourceId, List<Support> dataList) {
        super(context, resourceId, dataList);
    }

    @Override
    public void convert(ViewHolderM holder, Support model) {
        ImageView ivHeadPhoto = holder.getView(R.id.iv_head_photo);
        // Cleared so a recycled row does not show the previous liker's avatar while a new one
        // loads or when this liker has none.
        ivHeadPhoto.setImageDrawable(null);
        if (!TextUtils.isEmpty(model.getHeadimgFid())) {
            ImageLoader.getInstance().displayImage(ImageUtil.getUserImagePath(model.getHeadimgFid()), ivHeadPhoto);
        }
        holder.setText(R.id.tv_user_name, model.getUserName());
        holder.setText(R.id.tv_publish_time, model.getShowTime());
        holder.setText(R.id.tv_comment_content, "赞了这条动态");
    }
}
