/*
 * Reads a customer profile's status flags and block reasons from a JSON object. A missing flag
 * reads as false, and a missing "blockReasons" array leaves the list empty.
 */
package de.fenvonia.flinkster.api.hal3.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Profile implements Serializable {

    private final boolean notFullyUnlocked;
    private final boolean statusCanceled;
    private final boolean locked;
    private final List<BlockReasonType> blockReasons = new ArrayList<>();

    public Profile(JSONObject json) {
        notFullyUnlocked = json.optBoolean("notFullyUnlocked");
        statusCanceled = json.optBoolean("statusCanceled");
        locked = json.optBoolean("locked");
        JSONArray reasons = json.optJSONArray("blockReasons");
        // The null check is part of the loop condition, so an absent array skips the loop instead
        // of failing on length().
        for (int i = 0; reasons != null && i < reasons.length(); i++) {
            blockReasons.add(new BlockReasonType(reasons.optJSONObject(i)));
        }
    }

    public boolean isNotFullyUnlocked() {
        return notFullyUnlocked;
    }

    public boolean isStatusCanceled() {
        return statusCanceled;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Returns the list this profile holds, not a copy, so a caller's changes show in this profile.
     */
    public List<BlockReasonType> getBlockReasons() {
        return blockReasons;
    }
}
