/*
 * An immutable error value made of a code, a title and a message, where either string may be null.
 */
package de.fenvonia.flinkster.error;

import java.util.Objects;

public class ApingError {

    private final int code;
    private final String title;
    private final String message;

    public ApingError(int code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ApingError)) {
            return false;
        }
        ApingError that = (ApingError) o;
        // Value equality over all three fields, with null strings equal to each other; hashCode
        // uses the same fields.
        return code == that.code && Objects.equals(title, that.title) && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, title, message);
    }
}
