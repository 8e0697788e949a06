/*
 * Progress dialog built in code: a centered spinner above one text line, with no title. showDialog
 * resets the text to the default and refuses to show over a finishing activity. setText changes
 * the line in between. dismiss can be called from any thread and ignores a window that is already
 * gone.
 */
package com.telmelio.zanzuba.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/***
 * @Description 类描述：加载中对话框（转圈 + 一行文字）
 * dismiss() may be called from worker threads: it then posts itself to the main thread.
 */
public class LoadingDialog extends Dialog {

	private static final String DEFAULT_TEXT = "加载中...";

	private TextView tvText;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 20dp to pixels. At density 3.0 this is 60 px of padding, and the text gets 30
		// px above it.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		tvText = new TextView(context);
		tvText.setText(DEFAULT_TEXT);
		tvText.setPadding(0, padding / 2, 0, 0);
		layout.addView(tvText);
		setContentView(layout);
	}

	/***
	 * @Description 功能描述：显示对话框（文字恢复为默认）
	 */
	public void showDialog() {
		Context context = getContext();
		// Showing a dialog for an activity that is finishing can fail, so the call returns without
		// showing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Resets the text so wording set by setText on an earlier use does not carry over.
		tvText.setText(DEFAULT_TEXT);
		show();
	}

	/***
	 * @Description 功能描述：设置提示文字
	 */
	public void setText(String text) {
		tvText.setText(text);
	}

	@Override
	public void dismiss() {
		// Dialog windows must be touched on the main thread. A call from another thread reposts
		// itself and returns, so the real dismiss always runs on the main looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
			return;
		}
		// Exceptions from a window whose activity is already gone are swallowed, so late dismiss
		// calls never crash.
		try {
			super.dismiss();
		} catch (Exception e) {
			// 所属界面已销毁
		}
	}
}
