/*
 * Called on the main thread with the profile after a login that returned one.
 */
package de.fenvonia.flinkster.auth;

import de.fenvonia.flinkster.api.hal3.model.Profile;

public interface LoginEventListener {

    void onLoginSuccess(Profile profile);
}
