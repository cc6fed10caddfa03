/*
 * Parses a customer's profile and station from JSON and leaves either one null when its object is
 * absent, so callers must check before use. Serializing it also requires Profile and Station to be
 * serializable.
 */
package de.fenvonia.flinkster.api.hal3.model;

import org.json.JSONObject;

import java.io.Serializable;

public class CustomerInfo implements Serializable {

    private final Profile profile;
    private final Station station;

    public CustomerInfo(JSONObject json) {
        JSONObject profileJson = json.optJSONObject("profile");
        profile = profileJson == null ? null : new Profile(profileJson);
        JSONObject stationJson = json.optJSONObject("station");
        station = stationJson == null ? null : new Station(stationJson);
    }

    public Profile getProfile() {
        return profile;
    }

    public Station getStation() {
        return station;
    }
}
