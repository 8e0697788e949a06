package com.telmelio.zanzuba;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telmelio.zanzuba.activity.club.im.RongCloudEvent;

import io.rong.imkit.RongIM;

/***
 * @Description 类描述：应用入口，初始化图片加载器和融云
 */
public class ZanzubaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载器（进程内单例；重新创建应用时用新的上下文重新初始化）
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 融云：先初始化SDK，再设置监听（用户信息、消息、连接状态等）
		RongIM.init(this);
		RongCloudEvent.init(this);
	}
}
