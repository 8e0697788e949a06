/*
 * Binds each ActivityInfo to a row: the cover image through the image loader, then the title,
 * start time and address exactly as the bean holds them.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.bean.activity.ActivityInfo;
import com.telmelio.zanzuba.utils.ImageUtil;

import java.util.List;

/***
 * @Description 类描述：本校活动列表
 */
public class MyCollegeActivityAdapter extends AdapterM<ActivityInfo> {

    public MyCollegeActivityAdapter(Context context, int resourceId, List<ActivityInfo> dataList) {
        super(context, resourceId, dataList);
    }

    @Override
    public void convert(ViewHolderM holder, ActivityInfo model) {
        ImageView ivImage = holder.getView(R.id.iv_activity_image);
        // Cleared so a recycled row does not show another activity's cover when this activity has
        // no image id.
        ivImage.setImageDrawable(null);
        if (!TextUtils.isEmpty(model.getImgFid())) {
            ImageLoader.getInstance().displayImage(ImageUtil.getActivityImagePath(model.getImgFid()), ivImage);
        }
        holder.setText(R.id.tv_activity_title, model.getTitle());
        // The start time string is shown as it is, with no formatting.
        holder.setText(R.id.tv_activity_time, model.getStartTime());
        holder.setText(R.id.tv_activity_address, model.getAddress());
    }
}
