/*
 * Turns one invoice JSON object into a PDF URL, a parsed print date and an Amount.
 */
package de.fenvonia.flinkster.api.hal3.model;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An invoice, or the preview of the running month, which has no print date and no amount.
 */
public class InvoiceItem {

    private final String pdfUrl;
    private final Date printDate;
    private final Amount amount;

    public InvoiceItem(JSONObject json) throws ParseException {
        // optString without a fallback gives an empty string, not null, when pdfUrl is missing.
        pdfUrl = json.optString("pdfUrl");
        String date = json.optString("printDate", null);
        // Only a leading yyyy-MM-dd part is read, and trailing text such as a time is ignored. The
        // result is midnight of that day in the device's default time zone. Text that does not
        // match throws ParseException, which fails the whole item.
        printDate = date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        JSONObject amountJson = json.optJSONObject("amount");
        amount = amountJson == null ? null : new Amount(amountJson);
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public Date getPrintDate() {
        return printDate;
    }

    public Amount getAmount() {
        return amount;
    }
}
