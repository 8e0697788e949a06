/*
 * One-button message dialog built in code by its nested Builder. The setters store title, content,
 * button text and color, and a click listener, and createDialog turns them into views. The Builder
 * keeps the progress bar it created, so setProgressBarVisible and setProgress, callable from any
 * thread, keep updating a dialog that is already shown. The progress bar's visibility also decides
 * whether a button click closes the dialog. Other setters only affect dialogs created after them.
 */
package com.telmelio.zanzuba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/***
 * @Description 类描述：提示对话框（标题、内容、一个按钮、可选的进度条），用 Builder 创建
 */
public class PromptDialog extends Dialog {

	public PromptDialog(Context context) {
		super(context);
	}

	/**
	 * Each Builder should back one dialog, because it keeps a single progressBar reference.
	 * Calling createDialog twice leaves progress updates going only to the newer dialog.
	 */
	public static class Builder {

		/***
		 * @Description 类描述：按钮点击
		 */
		public interface OnClickSureListener {
			void OnClick(View v);
		}

		private Context context;
		private String title;
		private String content;
		/**
		 * Default button text and color, used unless setAltetText or setAlterButtonTextColor is
		 * called.
		 */
		private String alertText = "确定";
		private int alertTextColor = Color.BLACK;
		private OnClickSureListener listener;
		private boolean progressBarVisible = false;
		private int progress = 0;
		/**
		 * Null until createDialog runs. Until then progress calls only store their values.
		 */
		private ProgressBar progressBar;
		/**
		 * Bound to the main looper so updates from worker threads reach the view on the thread
		 * that owns it.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		/** 按钮文字 */
		public Builder setAltetText(String alertText) {
			this.alertText = alertText;
			return this;
		}

		/** 按钮文字颜色 */
		public Builder setAlterButtonTextColor(int color) {
			this.alertTextColor = color;
			return this;
		}

		/** 按钮点击：进度条显示时对话框不关闭 */
		public Builder setOnClickListener(OnClickSureListener listener) {
			this.listener = listener;
			return this;
		}

		/** 显示/隐藏进度条（任意线程） */
		public void setProgressBarVisible(boolean visible) {
			// The flag is stored first, so it is applied later by createDialog even when no bar
			// exists yet. The click handler also reads it when the button is pressed.
			progressBarVisible = visible;
			refreshProgressBar();
		}

		/** 设置进度 0-100（任意线程，例如下载进度回调） */
		public void setProgress(int progress) {
			// No clamping: the value goes straight to a bar whose maximum is 100.
			this.progress = progress;
			refreshProgressBar();
		}

		private void refreshProgressBar() {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Guards calls made before createDialog. Those values are picked up when the
					// bar is built.
					if (progressBar != null) {
						progressBar.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
						progressBar.setProgress(progress);
					}
				}
			};
			// Runs at once on the main thread, so the view changes before the call returns. From
			// any other thread it is queued.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				r.run();
			} else {
				handler.post(r);
			}
		}

		public Dialog createDialog() {
			final PromptDialog dialog = new PromptDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 16dp in pixels, for example 48 px at density 3.0. The content text gets half of that
			// above and below.
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding, padding, padding);

			TextView tvTitle = new TextView(context);
			tvTitle.setText(title);
			tvTitle.setTextSize(18);
			tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
			// An empty or null title is hidden. The content view is always shown, even when empty.
			tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			layout.addView(tvTitle);

			TextView tvContent = new TextView(context);
			tvContent.setText(content);
			tvContent.setTextSize(16);
			tvContent.setPadding(0, padding / 2, 0, padding / 2);
			layout.addView(tvContent);

			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			// With the maximum at 100, setProgress(45) fills 45% of the bar.
			progressBar.setMax(100);
			progressBar.setProgress(progress);
			progressBar.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
			layout.addView(progressBar);

			Button btnSure = new Button(context);
			btnSure.setText(alertText);
			btnSure.setTextColor(alertTextColor);
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before the visibility check. If it shows the progress bar
					// during the click, for example to start a download, the dialog stays open.
					if (listener != null) {
						listener.OnClick(v);
					}
					// Closes only while no progress is shown, so a running progress display cannot
					// be cut off by the button.
					if (!progressBarVisible) {
						dialog.dismiss();
					}
				}
			});
			layout.addView(btnSure);

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
