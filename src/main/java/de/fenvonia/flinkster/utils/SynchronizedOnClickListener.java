package de.fenvonia.flinkster.utils;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Click listener that lets one click at a time through: a click that comes while the previous one is
 * still being handled is dropped.
 */
public abstract class SynchronizedOnClickListener implements View.OnClickListener {

    private static boolean clicking;

    @Override
    public final void onClick(View v) {
        if (clicking) {
            return;
        }
        clicking = true;
        try {
            click(v);
        } finally {
            clicking = false;
        }
    }

    protected abstract void click(@NonNull View v);
}
