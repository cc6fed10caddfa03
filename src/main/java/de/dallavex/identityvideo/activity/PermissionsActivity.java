/*
 * Asks for camera, audio recording and external storage write permission, then finishes with
 * RESULT_OK once all are held or RESULT_CANCELED otherwise, so it is meant to be started for a
 * result. onCreate runs the check; if any permission is missing it requests them directly or first
 * shows a rationale dialog. A denial after which no rationale would be shown leads to a dialog
 * sending the user to the app's settings page, and returning from there repeats the check. The
 * dialog currently showing is kept in permissionDialog so onDestroy can dismiss it.
 */
package de.dallavex.identityvideo.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import de.dallavex.identityvideo.PermissionUtil;
import de.dallavex.identityvideo.sdk.R;

public class PermissionsActivity extends AppCompatActivity {

  /**
   * All three are checked and requested together; one missing permission is enough to send the
   * flow through the request path.
   */
  private static final String[] PERMISSIONS = {
      Manifest.permission.CAMERA,
      Manifest.permission.RECORD_AUDIO,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  /**
   * Request codes tell the permission result and the return from settings apart in their
   * callbacks.
   */
  private static final int PERMISSIONS_REQUEST = 111;
  private static final int SETTINGS_INTENT_REQUEST = 113;

  /**
   * Holds whichever dialog was shown last; both dialog builders overwrite it.
   */
  private AlertDialog permissionDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_permissions);
    // Runs on every creation, so after a recreation the check and any request start again.
    checkPermissions();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Keeps the dialog window from staying attached to an activity that is destroyed; a pause
    // leaves it showing for the user's return.
    if (permissionDialog != null)
      permissionDialog.dismiss();
  }

  private void checkPermissions() {
    if (!PermissionUtil.hasSelfPermissions(this, PERMISSIONS)) {
      requestPermission();
    } else {
      finishWithResult(true);
    }
  }

  private void requestPermission() {
    // Asks PermissionUtil whether an explanation should come before the system dialog; if so, the
    // request waits for the user's OK.
    if (PermissionUtil.shouldShowRequestPermissionRationale(this, PERMISSIONS)) {
      showRequestPermissionRationale();
    } else {
      ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST);
    }
  }

  private void showRequestPermissionRationale() {
    // Not cancelable, so back or an outside tap cannot close it; the activity only moves on
    // through a button: OK repeats the system request, the negative one finishes cancelled.
    permissionDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.identity_permissions_title)
        .setMessage(R.string.identity_permissions_rationale_message)
        .setPositiveButton(R.string.identity_permissions_rationale_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(PermissionsActivity.this, PERMISSIONS, PERMISSIONS_REQUEST);
          }
        })
        .setNegativeButton(R.string.identity_permissions_rationale_no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finishWithResult(false);
          }
        })
        .setCancelable(false)
        .show();
  }

  private void showOpenSettingsMessage() {
    permissionDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.identity_permissions_settings_title)
        .setMessage(R.string.identity_permissions_settings_message)
        .setPositiveButton(R.string.identity_permissions_settings_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Opens the system details page for this app, named by a package: URI built from its
            // own package name; the return arrives in onActivityResult under
            // SETTINGS_INTENT_REQUEST.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, SETTINGS_INTENT_REQUEST);
          }
        })
        .setNegativeButton(R.string.identity_permissions_settings_no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finishWithResult(false);
          }
        })
        .setCancelable(false)
        .show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == PERMISSIONS_REQUEST) {
      // targetSDK < Marshmallow
      if (PermissionUtil.getTargetSdkVersion(this) < Build.VERSION_CODES.M
          && !PermissionUtil.hasSelfPermissions(this, PERMISSIONS)) {
        finishWithResult(false);
        return;
      }
      if (PermissionUtil.verifyPermissions(grantResults)) {
        finishWithResult(true);
      } else {
        // No rationale after a denial means the system dialog will not appear again, so only the
        // settings page can still grant the permissions.
        if (!PermissionUtil.shouldShowRequestPermissionRationale(this, PERMISSIONS)) {
          // next request -> shouldShowRequestPermissionRationale returns 'false'
          showOpenSettingsMessage();
        } else
          finishWithResult(false);
      }
    } else {
      // Other request codes go to the superclass untouched.
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The settings page's result code says nothing about permissions, so the state is checked
    // again; if still missing, the request path runs once more.
    if (requestCode == SETTINGS_INTENT_REQUEST) {
      checkPermissions();
    }
  }

  /**
   * Both outcomes finish the activity, so the caller receives one result either way.
   */
  private void finishWithResult(boolean success) {
    if (success) {
      setResult(RESULT_OK);
    } else {
      setResult(RESULT_CANCELED);
    }
    finish();
  }

}
