/*
 * Binds one comment of a post per row: avatar, user name, display time and content. Replies are
 * prefixed with the name of the user being answered.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.bean.dynamic.Comment;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @类:DynamicCommentAdapter
 * @描述:动态评论的adapter
 */
public class DynamicCommentAdapter extends AdapterM<Comment>
{

    public DynamicCommentAdapter(Context context, int resourceId,
            List<Comment> dataList)
    {
        super(context, resourceId, dataList);

    }

    @Override
    public void convert(ViewHolderM holder, Comment model)
    {
        ImageView ivHeadPhoto = holder.getView(R.id.iv_head_photo);
        String headPhotoPath = ImageUtil.getUserImagePath(model
                .getHeadimgFid());
        // Both the fid and the built path must be non-empty to load. Otherwise the drawable is
        // cleared, so a reused row shows no earlier avatar.
        if (!TextUtils.isEmpty(model.getHeadimgFid())
                && !TextUtils.isEmpty(headPhotoPath))
        {
            ImageLoader.getInstance().displayImage(headPhotoPath, ivHeadPhoto);
        }
        else
        {
            ivHeadPhoto.setImageDrawable(null);
        }
        holder.setText(R.id.tv_user_name, model.getUserName());
        holder.setText(R.id.tv_publish_time, model.getShowTime());
        if (model.getIsReply())
        {
            // Reply text reads like "回复 A :hi" for reply target A and content hi, with the space
            // before the colon.
            holder.setText(R.id.tv_comment_content,
                    "回复 " + model.getReplyToUserName() + " :"+model.getContent());
        }
        else
        {
            holder.setText(R.id.tv_comment_content, model.getContent());
        }

    }

}
