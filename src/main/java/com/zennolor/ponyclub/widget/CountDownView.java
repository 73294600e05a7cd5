/*
 * A send-code button that counts down from 59 after click(). A java.util.Timer task ticks once a
 * second on a background thread and posts the remaining seconds to a Handler, which updates the
 * TextView on the Handler's thread. A nonzero count shows the grey "Ns 重新发送" state, and zero
 * restores the red "发送验证码" state and stops the timer. secondsLeft and timer are shared between
 * click(), the task and the reset.
 */
package com.zennolor.ponyclub.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.ponyclub.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码按钮.
 */
public class CountDownView extends LinearLayout {
    public Context context;
    private int secondsLeft = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so ticks
     * are handled there; msg.what carries the seconds left, e.g. 59 shows "59s 重新发送".
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                clickAble();
            } else {
                clickUnable(msg.what);
            }
        }
    };
    private final int paddingV;
    private MyTimerTask task = null;
    public View rootView;
    private TextView tvTime;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paddingV = getResources().getDimensionPixelOffset(R.dimen.spacing_8dp);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_count_down_60, this);
        tvTime = (TextView) rootView.findViewById(R.id.text_code_item);
        // Starts in the ready state; timer is still null here, so nothing is cancelled.
        clickAble();
    }

    private void clickAble() {
        tvTime.setBackgroundResource(R.drawable.bg_tip_red);
        tvTime.setPadding(paddingV, 0, paddingV, 0);
        tvTime.setTextColor(Color.WHITE);
        tvTime.setText("发送验证码");
        secondsLeft = 0;
        if (timer != null){
            timer.cancel();
        }
    }

    private void clickUnable(int what) {
        tvTime.setText(String.format(Locale.ENGLISH, "%1$ds 重新发送", what));
        tvTime.setBackgroundResource(R.drawable.bg_tip_gery);
        tvTime.setPadding(paddingV, 0, paddingV, 0);
        // The view stays disabled while more than one second remains; at 1 it is enabled again,
        // one tick before the 0 message resets its look.
        if (what <= 1) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    Timer timer;

    public void click() {
        // The task fires at once and then every second, posting 59, 58, down to 0; the 0 tick
        // resets the button and cancels this timer. A timer still running from an earlier click
        // is cancelled first, so only one counts down.
        if (timer != null) {
            timer.cancel();
        }
        secondsLeft = 59;
        tvTime.setBackgroundResource(R.drawable.bg_tip_red);
        timer = new Timer();
        timer.schedule(new MyTimerTask(), 0, 1000);
    }

    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // 发送一个消息 让handler去处理他
            handler.sendEmptyMessage(secondsLeft--);

        }
    }
}
