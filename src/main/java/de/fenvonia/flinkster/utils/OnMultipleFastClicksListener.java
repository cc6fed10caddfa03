/*
 * A click listener that calls onMultipleFastClick once a set number of clicks have come, each
 * within the interval of the one before, and then counts again from zero.
 */
package de.fenvonia.flinkster.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class OnMultipleFastClicksListener implements View.OnClickListener {

    private final int clicks;
    private final long intervalMillis;
    private int count;
    private long lastClick;

    public OnMultipleFastClicksListener(int clicks, long intervalMillis) {
        this.clicks = clicks;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        // The uptime clock does not jump when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        // With clicks 3 and interval 500: clicks at 0, 300 and 700 ms count 1, 2, 3 and fire,
        // while a 600 ms gap starts again at 1.
        count = count > 0 && now - lastClick <= intervalMillis ? count + 1 : 1;
        lastClick = now;
        if (count == clicks) {
            count = 0;
            onMultipleFastClick();
        }
    }

    public abstract void onMultipleFastClick();
}
