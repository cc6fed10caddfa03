/*
 * Robolectric tests of the permissions screen. It asks for camera, microphone and storage access
 * with request code 111 and finishes with RESULT_OK once all three are granted. A denial without a
 * rationale offers the app's settings page and checks again when that page returns. A rationale
 * answered no finishes with RESULT_CANCELED. Each test answers the request itself, through
 * onRequestPermissionsResult or by granting on the shadow application.
 */
package de.dallavex.identityvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    /**
     * The permissions in the order the screen's result callback receives them.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Presses a button of the latest AppCompat dialog and idles so that its handler has run.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives all three permissions the same result, matching the order of PERMISSIONS.
     */
    private static int[] results(int result) {
        return new int[]{result, result, result};
    }

    @Test
    public void grantedPermissionsEndWithOk() {
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(111, PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void finalRefusalOffersTheSettingsAndChecksAgainOnReturn() {
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        // Clears the activities started during setup, so the next one read is the settings page.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(111, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
        // The positive button of the refusal dialog opens the app's details page in the system
        // settings.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Coming back from settings with RESULT_CANCELED still starts a new check, which now finds
        // everything granted and ends with OK.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void rationaleAnsweredNoEndsCanceled() {
        // A rationale flag for the camera makes the screen explain before it asks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        // Left and returned to, the screen still asks.
        controller.pause().stop().restart().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Answering no to the rationale finishes the screen.
        click(DialogInterface.BUTTON_NEGATIVE);
        PermissionsActivity activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
