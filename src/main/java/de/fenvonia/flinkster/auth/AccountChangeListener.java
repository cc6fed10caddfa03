/*
 * Called on the main thread with the account that became current.
 */
package de.fenvonia.flinkster.auth;

import de.fenvonia.flinkster.api.persistent.Account;

public interface AccountChangeListener {

    void onAccountChange(Account account);
}
