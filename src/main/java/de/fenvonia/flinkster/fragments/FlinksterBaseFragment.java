/*
 * Gives fragments one way to show APING and HAL3 errors: both go through an ErrorDialog.
 */
package de.fenvonia.flinkster.fragments;

import androidx.fragment.app.Fragment;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.dialog.ErrorDialog;
import de.fenvonia.flinkster.error.ApingError;

public abstract class FlinksterBaseFragment extends Fragment {

    protected void handleError(ApingError error) {
        showError(error.getTitle(), error.getMessage());
    }

    protected void handleError(HAL3Error error) {
        showError(error.getTitle(), error.getMessage());
    }

    /**
     * A null title or message is replaced by the generic error title or text from resources, so
     * neither argument reaches the dialog as null.
     */
    private void showError(String title, String message) {
        ErrorDialog.Companion.show(getFragmentManager(),
                title != null ? title : getString(R.string.error_dialog_title),
                message != null ? message : getString(R.string.error_dialog_generic_error));
    }
}
