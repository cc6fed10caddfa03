/*
 * A base RxJava subscriber that logs each failure and hands the subclass an ApingError instead of
 * the raw throwable. A service exception passes on its own error; any other throwable becomes a
 * connection error built from a string resource. Completion does nothing, and subclasses still
 * handle onNext themselves.
 */
package de.fenvonia.flinkster.utils;

import android.content.Context;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.error.ApingError;

import rx.Subscriber;
import timber.log.Timber;

/** Subscriber of APING calls: any failure arrives in onApingError. */
public abstract class ApingErrorSubscriber<T> extends Subscriber<T> {

    /**
     * Needed only to read the connection error text when a failure is not a service exception.
     */
    private final Context context;

    public ApingErrorSubscriber(Context context) {
        this.context = context;
    }

    public abstract void onApingError(ApingError error);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Timber.w(e, "APING call failed");
        if (e instanceof CarDataService.ApingException) {
            onApingError(((CarDataService.ApingException) e).getError());
        } else {
            // Any other throwable gets code 0, a null second argument and the localized connection
            // message.
            onApingError(new ApingError(0, null, context.getString(R.string.aping_error_connection)));
        }
    }
}
