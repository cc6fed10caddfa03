/*
 * Serializable holder of a block reason's text, which is null when the JSON has no text field.
 */
package de.fenvonia.flinkster.api.hal3.model;

import org.json.JSONObject;

import java.io.Serializable;

public class BlockReasonType implements Serializable {

    private final String text;

    public BlockReasonType(JSONObject json) {
        text = json.optString("text", null);
    }

    public String getText() {
        return text;
    }
}
