/*
 * Binds an Android CountDownTimer to an inflated view: each tick writes a seconds value into the
 * view's countdown text and, when that value reaches zero, calls the listener.
 */
package com.selrelor.secureid.app;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daab.secureid.R;

/**
 * Counts down 17 seconds in 1-second ticks. The default constructor starts it at once; the layout
 * constructor only when autoStart is set. Completion is reported from onTick, not from onFinish.
 */
public class CountdownTimerView extends CountDownTimer {

    private View timerView;
    private TextView countdownText;
    private boolean autoStart;
    private CountdownListener listener;
    private final static String TAG = "c";
    private TextView secondsText;

    public CountdownTimerView(Context context, CountdownListener listener) {
        super(17000, 1000);
        autoStart = false;
        timerView = LayoutInflater.from(context).inflate(R.layout.countdown_timer, null);
        countdownText = timerView.findViewById(R.id.textView_countdown);
        secondsText = timerView.findViewById(R.id.tv_sec);
        this.listener = listener;
        // Starts immediately, so ticks can arrive before the caller has attached getTimerView to a
        // screen.
        super.start();
    }

    /**
     * Only textView_countdown is looked up here, so the given layout must contain that id;
     * secondsText stays null and the "sec" label is never set.
     */
    public CountdownTimerView(Context context, int layout, boolean autoStart, CountdownListener listener) {
        super(17000, 1000);
        this.autoStart = false;
        timerView = LayoutInflater.from(context).inflate(layout, null);
        countdownText = timerView.findViewById(R.id.textView_countdown);
        this.listener = listener;
        this.autoStart = autoStart;

        if (autoStart) {
            super.start();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The int cast applies before dividing, then one is subtracted: 16999 ms left gives 16 - 1
        // = 15, and any value from 1000 to 1999 gives 0, which triggers the listener.
        int secs = ((int) millisUntilFinished / 1000) - 1;
        countdownText.setText(String.valueOf(secs));
        // The seconds label only exists in the default layout
        if (secs == 1 && secondsText != null) {
            secondsText.setText("sec");
        }
        if (secs == 0) {
            if (listener != null) {
                listener.onCountDownFinished();
            }
        }
    }


    @Override
    public void onFinish() {

    }


    public View getTimerView() {
        // Inflated with no parent, so the caller must add it to a view hierarchy to show it.
        return timerView;
    }


    public interface CountdownListener {
        void onCountDownFinished();
    }

}
