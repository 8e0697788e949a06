package com.telmelio.zanzuba.widget;

import android.view.View;

/**
 * 处理置顶View的接口
 *
 */
public interface PinnedHandler {

	/**
	 * 处理PinnedView
	 * @param pinnedView
	 */
	void handlerPinnedView(View pinnedView);
}
