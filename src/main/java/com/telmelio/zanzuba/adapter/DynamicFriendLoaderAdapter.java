/*
 * Binds one Dynamic per row: the author line and avatar, the counters, the like state, an image
 * grid and three tap targets. The host registers listeners for like, delete and author taps. Each
 * row's click handlers capture the row position and read the listener field only when tapped, so a
 * listener set after binding still fires and an unset one makes the tap do nothing. The delete
 * control appears only on posts whose userId equals the cached user id, and bindImages sizes the
 * grid from the picture count.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ConvertM;
import com.telmelio.tools.MachineM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.bean.dynamic.Dynamic;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @类:DynamicFriendLoaderAdapter
 * @描述:动态列表（赞友动态、社团动态）。点赞、删除（仅自己的动态）、头像/名字三个回调，参数为数据下标
 */
public class DynamicFriendLoaderAdapter extends AdapterM<Dynamic> {

    public interface OnClickListener {
        void onClick(int position);
    }

    /**
     * Any of these three may stay null, in which case its taps are dropped.
     */
    private OnClickListener onClickListener;
    private OnClickListener onClickListenerDelete;
    private OnClickListener onClickListenerUserInfo;

    public DynamicFriendLoaderAdapter(Context context, int resourceId, List<Dynamic> dataList) {
        super(context, resourceId, dataList);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnClickListenerDelete(OnClickListener listener) {
        this.onClickListenerDelete = listener;
    }

    public void setOnClickListenerUserInfo(OnClickListener listener) {
        this.onClickListenerUserInfo = listener;
    }

    @Override
    public void convert(ViewHolderM holder, Dynamic model) {
        // Captured as final for the click handlers below, which report this index rather than the
        // Dynamic itself.
        final int position = holder.getPosition();
        ImageView ivHeadPhoto = holder.getView(R.id.iv_head_photo);
        // Reset before loading so a recycled row does not show the previous post's avatar, or keep
        // it when this post has none.
        ivHeadPhoto.setImageDrawable(null);
        TextView tvUserName = holder.getView(R.id.tv_user_name);
        // 社团动态：社团名加学校名，头像为社团头像
        if (TextUtils.isEmpty(model.getGroupId())) {
            // An empty group id means a user's own post, named and pictured from the user's
            // fields.
            tvUserName.setText(model.getUserName());
            if (!TextUtils.isEmpty(model.getHeadimgFid())) {
                ImageLoader.getInstance().displayImage(ImageUtil.getUserImagePath(model.getHeadimgFid()), ivHeadPhoto);
            }
        } else {
            // The group name is followed by the college name in orange parentheses, rendered
            // through Html.fromHtml.
            tvUserName.setText(Html.fromHtml(model.getGroupName() + "<font color=\"#ff6600\">("
                    + model.getCollegeName() + ")</font>"));
            if (!TextUtils.isEmpty(model.getHeadimgFid())) {
                ImageLoader.getInstance().displayImage(ImageUtil.getGroupImagePath(model.getHeadimgFid()), ivHeadPhoto);
            }
        }
        holder.setText(R.id.tv_browse, model.getViewNumber() + "人浏览");
        holder.setText(R.id.tv_publish_time, model.getShowTime());
        holder.setText(R.id.tv_from_device, model.getEquipment_name());
        holder.setText(R.id.tv_message_content, model.getContent());
        holder.setText(R.id.tv_dynamic_comment, "评论" + model.getCommentNumber());
        holder.setText(R.id.tv_dynamic_good, "赞" + model.getSupportNumber());
        ImageView ivGood = holder.getView(R.id.iv_dynamic_good);
        // The filled icon shows when the current user has liked the post.
        ivGood.setImageResource(model.getIsSupport() ? R.drawable.icon_good_selected : R.drawable.icon_good);
        bindImages(holder.getView(R.id.gv_dynamic_images), model);

        holder.getView(R.id.rl_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListenerUserInfo != null) onClickListenerUserInfo.onClick(position);
            }
        });
        holder.getView(R.id.ll_dynamic_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.onClick(position);
            }
        });
        View vDelete = holder.getView(R.id.tv_dynamic_delete);
        // Hidden when no user id is cached and on anyone else's posts.
        vDelete.setVisibility(BaseCache.USER_ID != null && BaseCache.USER_ID.equals(model.getUserId())
                ? View.VISIBLE : View.GONE);
        vDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListenerDelete != null) onClickListenerDelete.onClick(position);
            }
        });
    }

    /** 图片九宫格（3列），高度按行数算出；不处理触摸，点击落到整行 */
    private void bindImages(GridView gvImages, Dynamic model) {
        // Image ids arrive as one comma-separated string; blank entries and spaces are dropped, so
        // "a, ,b" yields [a, b], and an empty or null field yields no images.
        List<String> images = new ArrayList<String>();
        if (!TextUtils.isEmpty(model.getImgFids())) {
            for (String fid : model.getImgFids().split(",")) {
                if (!TextUtils.isEmpty(fid.trim())) images.add(fid.trim());
            }
        }
        gvImages.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        gvImages.setEnabled(false);
        // A new image adapter is created on every bind.
        gvImages.setAdapter(new DynamicDetailImagesAdapter(mContext, R.layout.item_preview_image, images));
        // Rounds up to whole rows of three: four images give (4 + 2) / 3 = 2 rows, and no images
        // give 0 rows and a height of 0.
        int rows = (images.size() + 2) / 3;
        // Each cell is a third of the MachineM.getWidth value minus 48dp; if that value is 1080
        // and 48dp is 144 px, each cell is 312 px.
        int eachWidth = (MachineM.getWidth(mContext) - ConvertM.dp2px(mContext, 48)) / 3;
        ViewGroup.LayoutParams params = gvImages.getLayoutParams();
        // Each row adds 8dp to the cell width; with the numbers above and 24 px for 8dp, two rows
        // give 2 × 336 = 672 px.
        params.height = rows * (eachWidth + ConvertM.dp2px(mContext, 8));
        gvImages.setLayoutParams(params);
    }
}
