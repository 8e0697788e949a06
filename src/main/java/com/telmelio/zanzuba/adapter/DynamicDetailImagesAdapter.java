/*
 * Shows a post's image strings as square tiles, three per row, each loaded at medium quality
 * through the shared ImageLoader.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ConvertM;
import com.telmelio.tools.MachineM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @description说明 ：动态详情界面的图片适配器
 */
public class DynamicDetailImagesAdapter extends AdapterM<String>
{
    private Context mContext;
    private ImageLoader imageLoader;

    public DynamicDetailImagesAdapter(Context context, int resourceId,
            List<String> dataList)
    {
        super(context, resourceId, dataList);
        this.mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void convert(ViewHolderM holder, String model)
    {
        // Tile side is the screen width minus 48dp, split three ways. With a width of 1080 and
        // dp2px returning 144, each tile is (1080-144)/3 = 312 px.
        int width = (MachineM.getWidth(mContext) - ConvertM.dp2px(mContext, 48)) / 3;
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);
        ImageView ivAddDynamic = holder.getView(R.id.iv_add_dynamic_image);
        ivAddDynamic.setLayoutParams(lp);
        // The string model is turned into a loadable path by getDynamicImagePath before display.
        imageLoader.displayImage(ImageUtil.getDynamicImagePath(model, ImageUtil.IMAGE_QUALITY_MIDDLE), ivAddDynamic);
    }

}
