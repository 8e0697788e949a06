/*
 * Binds each Group to a row with its avatar, name and intro. The join button sends a local
 * action_join_group broadcast, so whichever screen registered for that action does the joining.
 * This adapter makes no server calls and changes no data.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.bean.group.Group;
import com.telmelio.zanzuba.utils.ImageUtil;

import java.util.List;

/***
 * @Description 类描述：本校社团列表。行内“申请加入”按钮发送本地广播action_join_group（extra groupId）
 */
public class MyCollegeGroupAdapter extends AdapterM<Group> {

    public MyCollegeGroupAdapter(Context context, int resourceId, List<Group> dataList) {
        super(context, resourceId, dataList);
    }

    @Override
    public void convert(ViewHolderM holder, final Group model) {
        ImageView ivHead = holder.getView(R.id.iv_group_head);
        // Cleared so a recycled row does not keep another group's avatar.
        ivHead.setImageDrawable(null);
        if (!TextUtils.isEmpty(model.getHeadFid())) {
            ImageLoader.getInstance().displayImage(ImageUtil.getGroupImagePath(model.getHeadFid(), ImageUtil.IMAGE_QUALITY_MIDDLE), ivHead);
        }
        holder.setText(R.id.tv_group_name, model.getGroupName());
        // A null intro is passed on as an empty string.
        holder.setText(R.id.tv_group_intro, model.getIntro() == null ? "" : model.getIntro());
        View btnJoin = holder.getView(R.id.btn_join_group);
        // 不抢行的焦点，否则列表行点击失效
        btnJoin.setFocusable(false);
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind sets a new listener that captures this row's Group, so a recycled
                // button sends the id of the group it now shows; LocalBroadcastManager delivers
                // the broadcast only within this app's process.
                Intent intent = new Intent("action_join_group");
                intent.putExtra("groupId", model.getGroupId());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
    }
}
