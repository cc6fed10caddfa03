package de.fenvonia.flinkster.constants;

/**
 * Request codes of started screens, used through ordinal().
 */
public enum RequestCode {
    LOGIN_REQUEST_STATION,
    LOGIN_REQUEST_BOOKING,
    LOGIN_REQUEST_ACCOUNT,
    LOGIN_REQUEST_FIRST_LAUNCH,
    LOGIN_REQUEST_BOTTOMSHEET
}
