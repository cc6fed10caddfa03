/*
 * Entry point of the SDK: initialize keeps the application context and creates the request queue,
 * setMode picks the backend, and startIdentification launches the start screen for a result.
 * getSetting resolves named settings such as endpoints, preferring a stored default shared
 * preference and falling back to the string resource of the same name.
 */
package de.dallavex.identityvideo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import de.dallavex.identityvideo.activity.StartActivity;
import de.dallavex.identityvideo.config.AppConfig;

public class IdentityVideoSDK {

    /** The backends; each endpoint is a setting. */
    public enum Mode {
        /**
         * Each constant names the setting that holds that backend's base URL; callers append paths
         * such as "api/v1/mobile/identifications" directly, so the value must end with a slash.
         */
        TEST("identity_endpoint_test"),
        STAGING("identity_endpoint_staging"),
        PRODUCTION("identity_endpoint_production");

        private final String mSetting;

        Mode(String setting) {
            mSetting = setting;
        }

        public String getEndpoint() {
            return getSetting(mSetting);
        }
    }

    private static IdentityVideoSDK mInstance;
    /**
     * Static and separate from the instance, so it survives a new initialize and is null until
     * setMode.
     */
    private static Mode mMode;

    private final Context mContext;

    private IdentityVideoSDK(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        // Each call replaces the instance, while AppConfig keeps the queue of its first
        // initialization.
        mInstance = new IdentityVideoSDK(context);
        AppConfig.initialize(context);
    }

    public static IdentityVideoSDK getInstance() {
        return mInstance;
    }

    public static void setMode(Mode mode) {
        mMode = mode;
    }

    public static boolean isModeInitialized() {
        return mMode != null;
    }

    public Mode getMode() {
        return mMode;
    }

    public void startIdentification(Activity activity, int requestCode, String transactionId) {
        Intent intent = new Intent(activity, StartActivity.class);
        // The transaction id travels under the extra name "identification_hash".
        intent.putExtra("identification_hash", transactionId);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The default shared preference of this name, defaulting to the string resource of the same name. */
    public static String getSetting(String name) {
        Context context = mInstance.mContext;
        // getSetting needs initialize to have run. A name without a string resource gives id 0
        // here, and getString throws even if a preference of that name is stored.
        String fallback = context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        return PreferenceManager.getDefaultSharedPreferences(context).getString(name, fallback);
    }
}
