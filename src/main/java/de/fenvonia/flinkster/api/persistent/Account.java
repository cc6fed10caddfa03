/*
 * Holds one account: its id, customer and card numbers, name, token and try-out flag, all fixed at
 * construction, plus customer info and a user-input flag that can change later. The class is
 * Serializable, so every field makes up its stored form when a list of accounts is written out.
 */
package de.fenvonia.flinkster.api.persistent;

import de.fenvonia.flinkster.api.hal3.model.CustomerInfo;

import java.io.Serializable;

/**
 * The try-out account stands for a user who has not logged in.
 */
public class Account implements Serializable {

    private final int id;
    private final String customerNr;
    private final String cardNr;
    private final String accountName;
    private final String token;
    private final boolean tryOutAccount;
    /**
     * Not set by the constructor, so it starts false until setUserInputRequired is called.
     */
    private boolean userInputRequired;
    private CustomerInfo customerInfo;

    public Account(int id, String customerNr, String cardNr, String accountName, String token,
                   boolean tryOutAccount, CustomerInfo customerInfo) {
        this.id = id;
        this.customerNr = customerNr;
        this.cardNr = cardNr;
        this.accountName = accountName;
        this.token = token;
        this.tryOutAccount = tryOutAccount;
        this.customerInfo = customerInfo;
    }

    public int getId() {
        return id;
    }

    public String getCustomerNr() {
        return customerNr;
    }

    public String getCardNr() {
        return cardNr;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getToken() {
        return token;
    }

    public boolean isTryOutAccount() {
        return tryOutAccount;
    }

    public boolean isUserInputRequired() {
        return userInputRequired;
    }

    public void setUserInputRequired(boolean userInputRequired) {
        this.userInputRequired = userInputRequired;
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }

    /**
     * Identity is the id alone. Two accounts with the same id are equal whatever their token or
     * customer data, and hashCode returns the id to match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Account && ((Account) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
