package de.fenvonia.flinkster.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;

/**
 * This is a superclass for all fragments from the menu drawer that should only be shown to a logged
 * in user.
 */
public abstract class LoginRequiredFragment extends MainFragment {

    private View loginView;

    /**
     * Displays the view visualizing the need to login to be able to use a certain feature.
     * Also shows a button that starts the LoginActivity.
     */
    protected void showLoginView() {

        if (null != loginView) {
            loginView.setVisibility(View.VISIBLE);
            return;
        }

        // The inflater uses the application context, not the fragment's activity.
        LayoutInflater layoutInflater =
                LayoutInflater.from(BaseApp.instance);
        // With attachToRoot true, login_hint is added to getViewContainer() and the container is
        // returned, so the lookup below searches the container. Only the first call inflates and
        // attaches it; later calls show that copy again.
        View inflatedLayout =
                layoutInflater.inflate(R.layout.login_hint, this.getViewContainer(), true);
        loginView = inflatedLayout.findViewById(R.id.view_login_required);

        View loginButton = loginView.findViewById(R.id.button_login);
        loginButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View view) {
                // The activity and request code are read at click time. The login result comes
                // back with getLoginRequestCode().
                Activity activity = getActivity();
                int loginRequestCode = getLoginRequestCode();
                IntentStarter.startLoginActivityForResult(activity, loginRequestCode);
            }
        });

        loginView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until showLoginView has run, because loginView is null until then.
     */
    protected void hideLoginView() {

        if (null != loginView) {
            loginView.setVisibility(View.GONE);
        }
    }

    /**
     * Defines the view container where the login view should be displayed.
     *
     * @return the container view
     */
    public abstract ViewGroup getViewContainer();

    /**
     * The request code that is passed to the login activity.
     *
     * @return the request code for the login activity
     */
    public abstract int getLoginRequestCode();

}
