package de.fenvonia.flinkster.api.hal3.model;

import org.json.JSONObject;

/**
 * A sum in the smallest unit of its currency.
 */
public class Amount {

    private final int amount;
    private final String currency;

    public Amount(JSONObject json) {
        amount = json.optInt("amount");
        currency = json.optString("currency");
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
