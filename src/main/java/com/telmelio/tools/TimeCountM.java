package com.telmelio.tools;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.telmelio.controls.ButtonM;

/***
 * @Description 类描述：验证码按钮倒计时。计时中按钮不可用、灰色、显示剩余秒数；
 * 结束或 stop() 时恢复原文字、可用状态和 setBackColor 设置的背景色
 */
public class TimeCountM {

    private static final int COUNTING_COLOR = Color.parseColor("#BBBBBB");

    private final ButtonM button;
    private final CharSequence originalText;
    private final CountDownTimer timer;
    private final long millisInFuture;
    private int backColor = Color.TRANSPARENT;
    private boolean hasBackColor = false;

    public TimeCountM(long millisInFuture, long countDownInterval, ButtonM button) {
        this.button = button;
        this.originalText = button.getText();
        this.millisInFuture = millisInFuture;
        this.timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                restore();
            }
        };
    }

    /***
     * @Description 功能描述：结束后恢复的按钮背景色
     */
    public void setBackColor(int color) {
        this.backColor = color;
        this.hasBackColor = true;
    }

    public void start() {
        button.setEnabled(false);
        if (hasBackColor) {
            button.setBackColor(COUNTING_COLOR);
        }
        showSeconds(millisInFuture);
        timer.start();
    }

    /***
     * @Description 功能描述：提前结束并恢复按钮
     */
    public void stop() {
        timer.cancel();
        restore();
    }

    private void showSeconds(long millisUntilFinished) {
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    private void restore() {
        button.setText(originalText);
        if (hasBackColor) {
            button.setBackColor(backColor);
        }
        button.setEnabled(true);
    }
}
