/*
 * Static helpers for Android runtime permissions. They check whether several permissions are all
 * granted, whether a rationale should be shown for any of them, and whether a request result
 * granted everything.
 */
package de.dallavex.identityvideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * Stops at the first permission that is not granted; with no permissions passed the loop never
     * runs and the answer is true.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any single permission asks for a rationale, not only when all of them do.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** True when a permission request answered with at least one result, all of them granted. */
    public static boolean verifyPermissions(int... grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // The loop alone would accept an empty array, which an interrupted request delivers, so an
        // empty result counts as not granted.
        return grantResults.length > 0;
    }
}
