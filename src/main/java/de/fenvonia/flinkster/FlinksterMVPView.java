package de.fenvonia.flinkster;

import de.fenvonia.flinkster.error.ApingError;

/**
 * A view that shows the errors of the requests made for it.
 */
public interface FlinksterMVPView {

    void showError(ApingError error);
}
