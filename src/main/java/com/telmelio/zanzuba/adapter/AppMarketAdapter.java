/*
 * Lists market apps with name, short intro, logo and a download button whose label and click
 * action follow the app's install state. A click on an app in state 0 either opens a link page or
 * starts a download, records it in the local download table and broadcasts the start. A click in
 * state 2 cancels that download, deletes the record and broadcasts the cancel. The new state is
 * written back into the row's AppInfos, so the next bind of that row shows the matching label;
 * clicks in any other state do nothing.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telmelio.controls.ButtonM;
import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;
import com.telmelio.zanzuba.bean.appmarket.AppInfos;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.sqlite.AppDownLoadRecordImpl;
import com.telmelio.zanzuba.utils.DownLoadUtil;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppMarketAdapter extends AdapterM<AppInfos>
{
    private Context mContext;
    private ImageLoader imageLoader;

    public AppMarketAdapter(Context context, int resourceId,
            List<AppInfos> dataList)
    {
        super(context, resourceId, dataList);
        this.mContext = context;
        this.imageLoader = ImageLoader.getInstance();

    }

    @Override
    public void convert(ViewHolderM holder, AppInfos model)
    {
        // Captured as final so the click listener can report which row started or cancelled a
        // download.
        final int position = holder.getPosition();
        holder.setText(R.id.tv_app_name, model.getAppName());
        holder.setText(R.id.tv_app_descript_short, model.getShortIntro());
        imageLoader
                .displayImage(
                        ImageUtil.getAppLogoImagePath(model.getAppLogoFid()),
                        (ImageView) holder.getConvertView().findViewById(
                                R.id.iv_app_logo));
        final ButtonM btnDownload = (ButtonM) holder.getConvertView()
                .findViewById(R.id.btn_app_download);
        // State 3 gets its own not-installed label but no click action; any other value leaves the
        // text unchanged.
        switch (model.getInstall())
        {
            // 未安装
            case 0:
                btnDownload.setText("安装");
                break;
            // 已安装
            case 1:
                btnDownload.setText("已安装");
                break;
            // 下载中
            case 2:
                btnDownload.setText("下载中");
                break;
            case 3:
                btnDownload.setText("未安装");
                break;
            default:
                break;
        }
        // The listener reads the model back from this tag rather than from the bound parameter.
        btnDownload.setTag(model);
        btnDownload.setFillet(true);
        btnDownload.setBackColor(mContext.getResources().getColor(
                R.color.mainColor));
        btnDownload.setBackColorSelected(mContext.getResources().getColor(
                R.color.mainColorSelected));
        btnDownload.setTextColori(mContext.getResources().getColor(
                android.R.color.white));
        btnDownload.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppInfos appInfos = (AppInfos) v.getTag();
                DownLoadUtil dlu = DownLoadUtil.getInstance(mContext);
                // One bundle serves both broadcasts: appId and position are always present, and
                // downloadId is added only on start.
                Bundle bundle = new Bundle();
                bundle.putString("appId", appInfos.getAppId());
                bundle.putInt("position", position);
                if (appInfos.getInstall() == 0)
                {
                    // 未安装
                    if (appInfos.getApkFid().startsWith("link:http"))
                    {
                        // 链接
                        Intent intent=new Intent(mContext, UserCenterCommonActivity.class);
                        // An apkFid beginning with link:http is a web page. It opens in
                        // UserCenterCommonActivity with the link: prefix stripped, and the install
                        // state is not changed.
                        intent.putExtra("PARAM_LOAD_USER_CENTER_URL", appInfos.getApkFid().replace("link:", ""));
                        mContext.startActivity(intent);
                    }
                    else
                    {
                        // 下载包
                        long downLoadId;
                        // A full http address is downloaded as is; otherwise the fid is appended
                        // to the fixed market download address.
                        if(appInfos.getApkFid().startsWith("http"))
                        {
                            downLoadId=dlu.downLoad(appInfos.getAppName(),
                                    appInfos.getApkFid());
                        }
                        else
                        {
                            downLoadId=dlu.downLoad(appInfos.getAppName(),
                                    "http://static.downloads.example/download/appmarket/"+
                            appInfos.getApkFid());
                        }
                        // Storing the id on the model lets a later cancel click find this
                        // download.
                        appInfos.setDownloadId(downLoadId);
                        appInfos.setInstall(2);
                        btnDownload.setText("下载中");
                        // The record holds the user id, app id, the download id as text and state
                        // 2; the cancel path deletes it by that same id text.
                        new AppDownLoadRecordImpl(mContext).insert(
                                BaseCache.USER_ID, appInfos.getAppId(),
                                downLoadId + "", 2);
                        bundle.putLong("downloadId", downLoadId);
                        sendBroadcase(mContext, "ACTION_APP_DOWNLOAD_START",
                                bundle);
                    }
                }
                else if (appInfos.getInstall() == 2)
                {
                    // 下载中
                    dlu.closeDownLoad(appInfos.getDownloadId());
                    // Reset to 0 so the next click starts a new download.
                    appInfos.setInstall(0);
                    new AppDownLoadRecordImpl(mContext).delete(appInfos
                            .getDownloadId() + "");
                    btnDownload.setText("安装");
                    sendBroadcase(mContext, "ACTION_APP_DOWNLOAD_CANCEL",
                            bundle);
                }

            }
        });
    }

    /**
     * Sends an implicit broadcast with the given action and the bundle's entries as extras.
     */
    private void sendBroadcase(Context context, String action, Bundle bundle)
    {
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);

    }

}
