// Stand-in for the LinearTimer library (not served by any registry): a timer that runs on the main
// thread, ticks every interval with the time left, ends with a final tick and animationComplete(),
// and can be paused, resumed, restarted and reset.
// It moves the arc of its LinearTimerView along with the elapsed time.
package io.github.krtkush.lineartimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class LinearTimer {

    public interface TimerListener {
        void animationComplete();

        void timerTick(long tickUpdateInMillis);

        void onTimerReset();
    }

    private final LinearTimerView view;
    private final long duration;
    private final TimerListener listener;
    private final long interval;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };
    private LinearTimerStates state = LinearTimerStates.INITIALIZED;
    // The uptime at which the elapsed time was 0, and the elapsed time the next tick reports.
    private long startUptime;
    private long nextElapsed;
    private long elapsedAtPause;

    private LinearTimer(Builder builder) {
        this.view = builder.view;
        this.duration = builder.duration;
        this.listener = builder.listener;
        this.interval = builder.interval;
    }

    public void startTimer() {
        if (state != LinearTimerStates.ACTIVE) {
            restartTimer();
        }
    }

    public void pauseTimer() {
        if (state == LinearTimerStates.ACTIVE) {
            handler.removeCallbacks(tick);
            elapsedAtPause = Math.min(duration, SystemClock.uptimeMillis() - startUptime);
            state = LinearTimerStates.PAUSED;
        }
    }

    public void resumeTimer() {
        if (state == LinearTimerStates.PAUSED) {
            run(elapsedAtPause);
        }
    }

    public void restartTimer() {
        handler.removeCallbacks(tick);
        report(0);
        run(0);
    }

    public void resetTimer() {
        handler.removeCallbacks(tick);
        state = LinearTimerStates.INITIALIZED;
        if (view != null) {
            view.setProgress(0f);
        }
        if (listener != null) {
            listener.onTimerReset();
        }
    }

    public LinearTimerStates getState() {
        return state;
    }

    private void run(long elapsed) {
        state = LinearTimerStates.ACTIVE;
        startUptime = SystemClock.uptimeMillis() - elapsed;
        scheduleAfter(elapsed);
    }

    private void scheduleAfter(long elapsed) {
        nextElapsed = Math.min(duration, (elapsed / interval + 1) * interval);
        handler.postAtTime(tick, startUptime + nextElapsed);
    }

    private void onTick() {
        long elapsed = nextElapsed;
        report(elapsed);
        if (elapsed >= duration) {
            state = LinearTimerStates.FINISHED;
            if (listener != null) {
                listener.animationComplete();
            }
        } else {
            scheduleAfter(elapsed);
        }
    }

    private void report(long elapsed) {
        if (view != null) {
            view.setProgress(duration > 0 ? (float) elapsed / duration : 1f);
        }
        if (listener != null) {
            listener.timerTick(duration - elapsed);
        }
    }

    public static class Builder {

        private LinearTimerView view;
        private long duration;
        private TimerListener listener;
        private long interval = 1000;

        public Builder linearTimerView(LinearTimerView view) {
            this.view = view;
            return this;
        }

        public Builder duration(long durationMillis) {
            this.duration = durationMillis;
            return this;
        }

        public Builder timerListener(TimerListener listener) {
            this.listener = listener;
            return this;
        }

        // The app asks only for counting down (type 3), the one kind this stand-in offers.
        public Builder getCountUpdate(int countType, long intervalMillis) {
            this.interval = Math.max(1, intervalMillis);
            return this;
        }

        public LinearTimer build() {
            return new LinearTimer(this);
        }
    }
}
