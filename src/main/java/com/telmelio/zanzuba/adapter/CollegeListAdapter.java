/*
 * Shows each college row as a logo, loaded at medium quality from the map's logo entry, plus the
 * collegeName text.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CollegeListAdapter extends AdapterM<HashMap<String, String>>
{

    public CollegeListAdapter(Context context, int resourceId,
            List<HashMap<String, String>> dataList)
    {
        super(context, resourceId, dataList);
    }

    @Override
    public void convert(ViewHolderM holder, HashMap<String, String> model)
    {
        ImageView ivHeadPhoto = holder.getView(R.id.iv_head_photo);
        String headPhotoPath = ImageUtil.getCollegeImagePath(
                model.get("logo"), ImageUtil.IMAGE_QUALITY_MIDDLE);
        // With an empty path no load is started and the ImageView is left as it was.
        if (!TextUtils.isEmpty(headPhotoPath))
        {
            ImageLoader.getInstance().displayImage(headPhotoPath, ivHeadPhoto);
        }
        // A missing collegeName key yields null from the map.
        holder.setText(R.id.tv_college_name, model.get("collegeName"));

    }

}
