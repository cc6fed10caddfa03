/*
 * Views that a presenter hands an ApingError to for display.
 */
package de.fenvonia.flinkster;

import de.fenvonia.flinkster.error.ApingError;

public interface FlinksterMVPView {

    void showError(ApingError error);
}
