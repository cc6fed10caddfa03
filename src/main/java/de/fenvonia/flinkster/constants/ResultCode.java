package de.fenvonia.flinkster.constants;

/**
 * Result codes of the app's screens, used through ordinal(). CANCELED comes first, so its ordinal is
 * Activity.RESULT_CANCELED and a cancelled screen never reads as a success.
 */
public enum ResultCode {
    CANCELED,
    SUCCESS,
    FIRST_LAUNCH
}
