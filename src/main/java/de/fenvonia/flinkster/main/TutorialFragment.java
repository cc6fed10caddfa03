/*
 * An InfoFragment for the tutorial, supplying the resource ids of its URL and its navigation
 * title.
 */
package de.fenvonia.flinkster.main;

import androidx.fragment.app.Fragment;

import de.fenvonia.flinkster.R;

public class TutorialFragment extends InfoFragment {

    public static Fragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    protected int getUrlId() {
        return R.string.tutorial_url;
    }

    @Override
    public int getFragmentTitle() {
        return R.string.nav_title_tutorial;
    }
}
