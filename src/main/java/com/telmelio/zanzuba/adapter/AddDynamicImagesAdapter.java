/*
 * Binds each entry of an image-picking grid to a square ImageView sized so that four fit across
 * the screen. An entry's key is either "drawable:" followed by a resource id, which is shown as
 * the background, or a file path, whose bitmap is loaded through ImageM.getSmallBitmap.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.telmelio.tools.AdapterM;
import com.telmelio.tools.BeanStringBooleanM;
import com.telmelio.tools.ConvertM;
import com.telmelio.tools.ImageM;
import com.telmelio.tools.MachineM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;

import java.util.List;

/**
 * @description说明 ：添加动态图片的适配器
 */
public class AddDynamicImagesAdapter extends AdapterM<BeanStringBooleanM>
{
    private Context mContext;

    public AddDynamicImagesAdapter(Context context, int resourceId,
            List<BeanStringBooleanM> dataList)
    {
        super(context, resourceId, dataList);
        this.mContext = context;
    }

    @Override
    public void convert(ViewHolderM holder, BeanStringBooleanM model)
    {
        // Cell side is the screen width minus 20dp, split four ways. If getWidth gives 1080 and
        // dp2px gives 60, each cell is (1080-60)/4 = 255 px square.
        int width = (MachineM.getWidth(mContext) - ConvertM.dp2px(mContext, 20)) / 4;
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);
        ImageView ivAddDynamic = holder.getView(R.id.iv_add_dynamic_image);
        ivAddDynamic.setLayoutParams(lp);
        if (model.getKey().startsWith("drawable"))
        {
            // Each branch clears what the other one sets, so a view bound again shows only one
            // image.
            ivAddDynamic.setImageBitmap(null);
            ivAddDynamic.setBackgroundResource(Integer.parseInt(model.getKey()
                    .replace("drawable:", "")));
        }
        else
        {
            ivAddDynamic.setBackgroundResource(0);
            ivAddDynamic.setImageBitmap(ImageM.getSmallBitmap(model.getKey()));
        }
    }

}
