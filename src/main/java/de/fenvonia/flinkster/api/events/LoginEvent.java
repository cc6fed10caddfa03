package de.fenvonia.flinkster.api.events;

/**
 * Posted (sticky) when HAL3 answers that the login is no longer valid.
 */
public class LoginEvent {
}
