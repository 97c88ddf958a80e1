/*
 * Adapts Android's CountDownTimer: each tick is forwarded to tick, and finish runs only while
 * running is true, so calling stop both cancels the timer and suppresses finish.
 */
package by.pribevia.cctv.ui.auth;

import android.os.CountDownTimer;

public abstract class CustomCountDownTimer extends CountDownTimer {

    /**
     * Cleared only by stop; nothing here sets it back to true.
     */
    public boolean running = true;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if (running) {
            finish();
        }
    }

    public abstract void tick(long millisUntilFinished);

    public abstract void finish();

    public void stop() {
        running = false;
        cancel();
        cancel();
    }
}
