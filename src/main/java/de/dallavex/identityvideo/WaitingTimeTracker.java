package de.dallavex.identityvideo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Measures how long the user waits from the start of the call until the agent joins, in preferences.
 */
public class WaitingTimeTracker {

    private static final String KEY_START = "waiting_time_start";
    private static final String KEY_END = "waiting_time_end";

    private final SharedPreferences mPreferences;

    public WaitingTimeTracker(Context context) {
        mPreferences = context.getSharedPreferences("identity_waiting_time", Context.MODE_PRIVATE);
    }

    public void start() {
        mPreferences.edit().putLong(KEY_START, System.currentTimeMillis()).remove(KEY_END).apply();
    }

    /** Only the first stop after a start counts. */
    public void stop() {
        if (mPreferences.contains(KEY_START) && !mPreferences.contains(KEY_END)) {
            mPreferences.edit().putLong(KEY_END, System.currentTimeMillis()).apply();
        }
    }

    public long getWaitingTimeMillis() {
        return mPreferences.contains(KEY_END) ? mPreferences.getLong(KEY_END, 0) - mPreferences.getLong(KEY_START, 0) : 0;
    }
}
