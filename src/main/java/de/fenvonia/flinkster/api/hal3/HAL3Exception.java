/*
 * Checked exception carrying a HAL3Error; its message is the error's message, which may be null.
 */
package de.fenvonia.flinkster.api.hal3;

import de.fenvonia.flinkster.api.hal3.model.HAL3Error;

public class HAL3Exception extends Exception {

    private final HAL3Error error;

    public HAL3Exception(HAL3Error error) {
        super(error.getMessage());
        this.error = error;
    }

    public HAL3Error getError() {
        return error;
    }
}
