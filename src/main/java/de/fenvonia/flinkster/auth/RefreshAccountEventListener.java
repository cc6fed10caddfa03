/*
 * Receives the outcome of refreshAccount on the main thread: either the updated account or the
 * HAL3 error.
 */
package de.fenvonia.flinkster.auth;

import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.persistent.Account;

public interface RefreshAccountEventListener {

    void onRefreshSuccess(Account account);

    void onRefreshFailed(HAL3Error error);
}
