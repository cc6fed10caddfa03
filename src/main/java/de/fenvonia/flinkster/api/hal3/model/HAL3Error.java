/*
 * Immutable result of a failed HAL3 call. The code is 0 for network or parse failures, and title
 * and message may each be null.
 */
package de.fenvonia.flinkster.api.hal3.model;

public class HAL3Error {

    private final int errorCode;
    private final String title;
    private final String message;

    public HAL3Error(int errorCode, String title, String message) {
        this.errorCode = errorCode;
        this.title = title;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
