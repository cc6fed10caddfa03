/*
 * Shows and edits the settings screen: notification and usage-data switches, a default search
 * duration, a map backdrop type, the version text and a hidden choice between test and standard
 * app mode. Views are looked up in onCreateView, and onActivityCreated builds the spinners and
 * fills the controls from stored values. Listeners are attached only after those initial values
 * are set, so opening the screen writes nothing back. The mode radio group's listener is attached
 * in onResume and removed in onPause. A change opens a confirmation dialog whose
 * ApiChangeDialogListener either switches mode and restarts login, or puts the radio selection
 * back.
 */
package de.fenvonia.flinkster.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.constants.PrefKeys;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.events.rxbus.SearchDurationEditedBus;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.utils.OnMultipleFastClicksListener;

import javax.inject.Inject;

public class SettingsFragment extends MainFragment {

    @Inject
    SharedPreferences preferences;
    @Inject
    DataManager dataManager;
    @Inject
    CarDataService carDataService;
    @Inject
    AccountManager accountManager;
    @Inject
    AppMode appMode;
    @Inject
    AnalyticManager analyticManager;

    private View rootView;
    private RadioGroup apiChoices;
    private RadioButton apiTestButton;
    private RadioButton apiLiveButton;
    private Switch notificationCheck;
    private Switch usageDataCheck;
    private ImageView icLauncherIcon;
    private TextView versionView;
    private Spinner durationSpinner;
    private Spinner backdropSpinner;
    private int[] durationValues;

    public SettingsFragment() {

        // Fields marked @Inject are filled here in the constructor, so they are ready before any
        // lifecycle callback runs.
        BaseApp.getAppComponent().inject(this);
    }

    public static Fragment newInstance() {
        return new SettingsFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        icLauncherIcon = rootView.findViewById(R.id.ic_launcher_icon);
        apiChoices  = rootView.findViewById(R.id.api_choices);

        //check if Concierge is enabled
        if(getResources().getBoolean(R.bool.conciergeEnabled)){
            // Left null when the concierge flag is off; every later use of notificationCheck
            // checks for null first.
            notificationCheck = rootView.findViewById(R.id.notification_choice_switch);
        }

        //check if analytics is available
        View usageDataCheckLayout = rootView.findViewById(R.id.usage_data_choice_layout);
        // usageDataCheck stays null when analytics is unavailable, which the null checks in
        // setupFromPrefs and setupCallbacks rely on.
        if(analyticManager.isAnalyticAvailable()){
            usageDataCheckLayout.setVisibility(View.VISIBLE);
            usageDataCheck = rootView.findViewById(R.id.usage_data_choice_switch);
        }

        //check if the app mode has been already chosen so that the user can switch modes if needed
        if(preferences.getString(PrefKeys.APP_MODE_CHOICE, null)!=null){
            apiChoices.setVisibility(View.VISIBLE);
        }

        versionView = rootView.findViewById(R.id.version_name);
        apiTestButton = rootView.findViewById(R.id.api_test_radio_button);
        apiLiveButton = rootView.findViewById(R.id.api_live_radio_button);

        //check if the app is set to testMode or Live/Standard
        if(appMode.isTestMode()){
            apiTestButton.setChecked(true);
        }
        else{
            apiLiveButton.setChecked(true);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        // setupDuration must run before setupFromPrefs, which reads durationValues and
        // durationSpinner. setupCallbacks runs last, so setting the switches from stored values
        // does not call back into dataManager.
        setupDuration();
        setupBackdrop();
        setupFromPrefs();
        setupCallbacks();

    }

    @Override
    public void onResume() {

        super.onResume();
        // setupVersion re-checks the radio buttons before setupApiChoice attaches the listener, so
        // this refresh never raises the dialog.
        setupVersion();
        setupApiChoice();
        analyticManager.sendScreen(getActivity(), "settings");
    }

    @Override
    public void onPause() {
        // Detached so that checks made while paused, or the re-check in setupVersion on the next
        // resume, do not open the dialog.
        apiChoices.setOnCheckedChangeListener(null);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item, so this screen shows no options menu entries.
        menu.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again the controls are refreshed from dataManager.
        if (!hidden) {
            setupFromPrefs();
        }
    }


    private void setupFromPrefs() {

        if (notificationCheck != null)
            notificationCheck.setChecked(dataManager.notifications());

        if(usageDataCheck!=null)
            usageDataCheck.setChecked(dataManager.isUsageDataEnabled());

        // The stored duration is 60 times a durationValues entry. For example, 7200 divides to
        // 120, and if 120 is in the array its index is selected. Integer division drops any
        // remainder, so 7230 also gives 120. A value with no match leaves the spinner where it
        // was.
        int index = getIndexOf(dataManager.getDuration() / 60, durationValues);
        if (index != -1) {
            durationSpinner.setSelection(index);
        }

        // The hybrid map type maps to position 1. Any other stored value shows position 0, which
        // writes type 1 when selected.
        if(dataManager.getBackdropMapType()== GoogleMap.MAP_TYPE_HYBRID) {
            backdropSpinner.setSelection(1);
        }else{
            backdropSpinner.setSelection(0);
        }
    }

    private void setupCallbacks() {
        if (notificationCheck != null)
            notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is written straight to dataManager, with no confirmation.
                    dataManager.notifications(isChecked);
                }
            });

        if(usageDataCheck!=null)
            usageDataCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dataManager.enableUsageData(isChecked);
                }
            });

        // ten fast clicks on the launcher icon reveal the API choices
        icLauncherIcon.setOnClickListener(new OnMultipleFastClicksListener(10, 500L) {
            @Override
            public void onMultipleFastClick() {

                // The check makes further bursts of clicks a no-op once the group is shown.
                if(apiChoices.getVisibility() != View.VISIBLE)
                    apiChoices.setVisibility(View.VISIBLE);
            }
        });

    }

    private void setupVersion() {
        String versionInfo;
        // Test mode shows a label before the version numbers, while standard mode uses
        // versionInfoString. Either branch also checks the radio button that matches the actual
        // mode, so an unconfirmed selection is corrected.
        if(appMode.isTestMode()) {
            versionInfo = getString(R.string.test_mode) + " " + versionNumbersString();
            apiTestButton.setChecked(true);
        }else {
            versionInfo = versionInfoString();
            apiLiveButton.setChecked(true);
        }
        versionView.setText(versionInfo);
    }

    private void setupApiChoice(){

        // In the stress-test flavor the group is disabled and gets no listener, so checking a
        // button cannot open the mode dialog.
        boolean stressTestFlavor = getResources().getBoolean(R.bool.stress_test_flavor);

        if(stressTestFlavor){
            apiChoices.setEnabled(false);
        }else{
            apiChoices.setOnCheckedChangeListener(apiChoicesListener);
        }
    }


    /**
     * Linear search that returns the first position holding val, or -1 when none does; arr must
     * not be null.
     */
    private int getIndexOf(int val, int[] arr) {

        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == val) {
                return i;
            }
        }

        return -1;
    }

    private void setupDuration() {

        // get default duration setting
        durationValues = getResources().getIntArray(
                R.array.default_duration_ints);

        durationSpinner = rootView.findViewById(R.id.duration_options_select);

        // create adapter for duration spinner
        ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter
                .createFromResource(getActivity(),
                        R.array.default_duration_labels,
                        R.layout.spinner_item);
        // set view for dropdown menu
        durationAdapter
                .setDropDownViewResource(R.layout.list_item_check_spinner);
        durationSpinner
                .setAdapter(durationAdapter);

        // on selection change
        durationSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {

                        // Stores 60 times the chosen entry, the inverse of the division in
                        // setupFromPrefs, then notifies SearchDurationEditedBus subscribers.
                        SearchSettings.INSTANCE.setDuration(durationValues[position]*60);
                        SearchDurationEditedBus.INSTANCE.emitSearch();

                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parent) {
                    }
                });
    }

    private void setupBackdrop() {

        backdropSpinner = rootView.findViewById(R.id.backdrop_options_select);

        // create adapter for backdrop spinner
        ArrayAdapter<CharSequence> backdropAdapter = ArrayAdapter
                .createFromResource(getActivity(),
                        R.array.backdrop_map_types,
                        R.layout.spinner_item);
        // set view for dropdown menu
        backdropAdapter
                .setDropDownViewResource(R.layout.list_item_check_spinner);
        backdropSpinner
                .setAdapter(backdropAdapter);

        // on selection change
        backdropSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {

                        // Only position 1 selects the hybrid type; position 0 and any other
                        // position fall to the default branch.
                        switch(position){
                            case 1:
                                dataManager.setBackdropMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            default:
                                dataManager.setBackdropMapType(1);
                        }

                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Listener for the apiChoices radio group
     */
    private RadioGroup.OnCheckedChangeListener apiChoicesListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // The dialog names the mode being switched to: the live button gives the standard
            // label, and any other id gives the test-mode label.
            String newApi = getContext().getString(checkedId == R.id.api_live_radio_button ? R.string.api_choice_standard : R.string.api_choice_test_mode);
            // One listener instance serves both buttons and the dismissal, so they share checkedId
            // and the callDismiss flag.
            ApiChangeDialogListener listener = new ApiChangeDialogListener(checkedId);
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.confirm_api)
                    .setMessage(String.format(getContext().getString(R.string.confirm_api_message), newApi))
                    .setPositiveButton(R.string.button_ok, listener)
                    .setNegativeButton(R.string.button_cancel, listener)
                    .setCancelable(false)
                    .setOnDismissListener(listener)
                    .create();

            dialog.show();
        }

    };

    @Override
    public int getFragmentTitle(){

        return R.string.action_settings;
    }

    /**
     * Remembers which radio button was checked. On OK it applies that mode; on any other dismissal
     * it checks the other button again.
     */
    private class ApiChangeDialogListener implements DialogInterface.OnDismissListener
    , DialogInterface.OnClickListener{

        int checkedId;
        /**
         * Cleared only on confirmation, so onDismiss can tell a confirmed change from a cancelled
         * one.
         */
        boolean callDismiss=true;

        ApiChangeDialogListener(int checkedId){
             this.checkedId = checkedId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE){
                //change the app mode
                AppMode.Mode newMode;
                // The current account is read before the mode change and passed along with the new
                // mode.
                Account currentAccount = accountManager.getCurrent();

                if(checkedId == R.id.api_live_radio_button){
                    newMode = AppMode.Mode.STANDARD;
                    appMode.changeAppModeAndConcierge(newMode, currentAccount);
                }
                else {
                    newMode = AppMode.Mode.TEST_MODE;
                    appMode.changeAppModeAndConcierge(newMode, currentAccount);
                }

                //save the user choice
                SharedPreferences.Editor editor = preferences.edit();
                // Saves the mode name read back from appMode after the change. A stored value also
                // keeps the radio group visible the next time onCreateView runs.
                editor.putString(PrefKeys.APP_MODE_CHOICE, appMode.getAppMode().name());
                editor.apply();

                //log in the current account again and show the login screen
                accountManager.login(accountManager.getCurrent());
                // Must be cleared before dismiss, because dismiss triggers onDismiss, which would
                // otherwise revert the selection just applied.
                callDismiss = false;
                dialog.dismiss();
                // The enum's ordinal is used as the numeric request code.
                IntentStarter.startLoginActivityForResult(getActivity(), RequestCode.LOGIN_REQUEST_FIRST_LAUNCH.ordinal());

            }
            else{
                // callDismiss is still true here, so the resulting onDismiss restores the previous
                // radio selection.
                dialog.dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog){

            // revert the radio selection when the change was not confirmed
            if(callDismiss){
                // The listener is detached so the programmatic check below does not open another
                // dialog, then it is reattached.
                apiChoices.setOnCheckedChangeListener(null);
                // With two buttons, the opposite of checkedId is the previous selection: a refused
                // switch to live checks test again, and anything else checks live.
                apiChoices.check(checkedId == R.id.api_live_radio_button ? R.id.api_test_radio_button : R.id.api_live_radio_button);
                apiChoices.setOnCheckedChangeListener(apiChoicesListener);
            }

        }


    }

}
