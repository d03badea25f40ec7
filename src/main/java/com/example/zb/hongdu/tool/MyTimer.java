/*
 * Holds the current verification code in HDApplication.verificationCode for 120 seconds, counts
 * down in a tip view and clears the code at expiry; the static timer field keeps one countdown
 * alive at a time.
 */
package com.example.zb.hongdu.tool;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.example.zb.hongdu.HDApplication;

import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;

/**
 * 验证码的有效期：保存验证码，在提示里倒数，到期后清除
 */
public class MyTimer {
    private static final int validSeconds = 120;
    private static CountDownTimer timer;

    public static void startTimer(final TextView tvTip, String code) {
        // Cancelling first stops any older countdown, whose onFinish would otherwise null the new
        // code early.
        cancelTimer();
        HDApplication.verificationCode = code;
        tvTip.setTextColor(GREEN);
        tvTip.setVisibility(View.VISIBLE);
        timer = new CountDownTimer(validSeconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: with 119400 ms left, (119400 + 999) / 1000 gives 120
                // rather than 119.
                tvTip.setText(String.format("验证码已发送，%d 秒内有效", (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                HDApplication.verificationCode = null;
                timer = null;
                tvTip.setText("验证码已过期，请重新发送");
                tvTip.setTextColor(RED);
            }
        }.start();
    }

    /**
     * Stops the count-down; the code is no longer valid afterwards.
     */
    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clears the code even when no countdown is running.
        HDApplication.verificationCode = null;
    }
}
