package de.fenvonia.flinkster.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;

/**
 * The super class of all main Fragments.
 */
public abstract class MainFragment extends FlinksterBaseFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the framework does not deliver onCreateOptionsMenu or
        // onOptionsItemSelected to subclasses.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View rootView = this.getView();
        // Only layouts containing R.id.toolbar get a title and menu. Any other layout is left as
        // it is.
        if (null != rootView) {
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);

            if (null != toolbar) {

                toolbar.setTitle(this.getFragmentTitle());

                // Only BaseMainActivity hosts get the menu, the action bar and the drawer binding.
                // Any other host gets just the title.
                if (this.getActivity() instanceof BaseMainActivity) {
                    final BaseMainActivity mainActivity =
                            (BaseMainActivity) this.getActivity();

                    MenuInflater menuInflater = mainActivity.getMenuInflater();
                    Menu menu = toolbar.getMenu();
                    // The menu is inflated straight into the toolbar's own menu before the toolbar
                    // becomes the support action bar.
                    onCreateOptionsMenu(menu, menuInflater);

                    mainActivity.setSupportActionBar(toolbar);
                    mainActivity.bindDrawerAndToolBar(toolbar);
                }
            }
        }
    }

    /**
     * Returns a String containing a versioninformation with the appname included.
     * This will return the value of the string resource 'app_display_name' appended by a space and
     * 'Version' and again a whitespace and the value gathered from {@link
     * #versionNumbersString()}.
     *
     * @return the string with the version information.
     */
    protected String versionInfoString() {
        // The result is the app display name, then " Version ", then versionNumbersString(), for
        // example "<name> Version 4.8.4-4840150".
        return this.getString(R.string.app_display_name) + " Version " + versionNumbersString();
    }

    /**
     * Returns a String containing just the version numbers.
     *
     * @return the string with the version info (numbers only)
     */
    protected String versionNumbersString() {
        // This is a fixed literal and is not read from the package info.
        return "4.8.4-4840150";
    }

    public abstract int getFragmentTitle();
}
