/*
 * Shows the login form and logs in on a background thread. On success it removes the sticky
 * LoginEvent, sets the SUCCESS result and finishes. On a HAL3 error it shows an error dialog and
 * allows another try. The result is set at creation, so leaving without a login reports first
 * launch or canceled.
 */
package de.fenvonia.flinkster.auth;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.events.LoginEvent;
import de.fenvonia.flinkster.api.hal3.HAL3Exception;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.dialog.ErrorDialog;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    @Inject
    AnalyticManager analyticManager;
    @Inject
    AccountManager accountManager;

    private EditText loginView;
    private EditText passwordView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any injected field is used.
        BaseApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);

        // The request code is compared by ordinal. A missing extra gives -1, which counts as not a
        // first launch.
        boolean firstLaunch = getIntent().getIntExtra(IntentStarter.EXTRA_REQUEST_CODE, -1)
                == RequestCode.LOGIN_REQUEST_FIRST_LAUNCH.ordinal();
        // Set before any login, so the back button returns this result.
        setResult(firstLaunch ? ResultCode.FIRST_LAUNCH.ordinal() : ResultCode.CANCELED.ordinal());

        loginView = findViewById(R.id.login_customer);
        passwordView = findViewById(R.id.login_password);
        submitButton = findViewById(R.id.login_submit);
        submitButton.setOnClickListener(v -> login());
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }

    private void login() {
        // Surrounding spaces are trimmed from the login but kept in the password.
        String login = loginView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // With the add-account flag set, the login keeps the current account in the list instead
        // of replacing it.
        boolean furtherAccount = getIntent().getBooleanExtra(IntentKeys.FLAG_ADD_ACCOUNT.name(), false);
        // Disabled to stop a second submit while the request runs. Only the error path enables it
        // again.
        submitButton.setEnabled(false);
        // AccountManager.login blocks on the network, so it must not run on the main thread.
        new Thread(() -> {
            try {
                accountManager.login(login, password, furtherAccount);
                runOnUiThread(() -> {
                    // The login that an expired session asked for is done.
                    EventBus.getDefault().removeStickyEvent(LoginEvent.class);
                    setResult(ResultCode.SUCCESS.ordinal());
                    finish();
                });
            } catch (HAL3Exception e) {
                // showError touches views and the fragment manager, so it is moved to the UI
                // thread.
                runOnUiThread(() -> showError(e.getError()));
            }
        }).start();
    }

    private void showError(HAL3Error error) {
        submitButton.setEnabled(true);
        // Falls back to the app's generic title or message when the error carries none.
        ErrorDialog.Companion.show(getSupportFragmentManager(),
                error.getTitle() != null ? error.getTitle() : getString(R.string.error_dialog_title),
                error.getMessage() != null ? error.getMessage() : getString(R.string.error_dialog_generic_error));
    }
}
