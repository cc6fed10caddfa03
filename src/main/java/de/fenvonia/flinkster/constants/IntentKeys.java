package de.fenvonia.flinkster.constants;

/**
 * Keys of Intent extras, used through name().
 */
public enum IntentKeys {
    ACCOUNT,
    DEEP_LINK_LOCATION,
    FLAG_ADD_ACCOUNT
}
