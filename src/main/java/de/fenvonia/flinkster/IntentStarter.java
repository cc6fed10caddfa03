/*
 * Static helpers that build and start intents for login, damage reporting and external links, so
 * callers use the same extra keys. The three login variants differ only in their extras: none, a
 * copied bundle, or EXTRA_REQUEST_CODE together with a wait for a result.
 */
package de.fenvonia.flinkster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.fenvonia.flinkster.auth.LoginActivity;
import de.fenvonia.flinkster.booking.DamageActivity;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;

/**
 * Starts the screens that several parts of the app open.
 */
public class IntentStarter {

    public static final String EXTRA_REQUEST_CODE = "request_code";
    public static final String EXTRA_RENTAL_OBJECT = "rental_object";

    public static void startLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static void startLoginActivity(Activity activity, Bundle extras) {
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtras(extras));
    }

    public static void startLoginActivityForResult(Activity activity, int requestCode) {
        // The request code goes in both as an extra, so the started screen can read it, and as the
        // result code, which comes back to this activity's onActivityResult.
        Intent intent = new Intent(activity, LoginActivity.class).putExtra(EXTRA_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startExternalBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startDamageActivity(Activity activity, FlinksterRentalObject rentalObject) {
        activity.startActivity(new Intent(activity, DamageActivity.class).putExtra(EXTRA_RENTAL_OBJECT, rentalObject));
    }
}
