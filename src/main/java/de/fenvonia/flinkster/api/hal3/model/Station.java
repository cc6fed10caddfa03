/*
 * Holds a station's id and name read from JSON and exposes them through ILocation. An absent key
 * reads as an empty string, as optString gives.
 */
package de.fenvonia.flinkster.api.hal3.model;

import de.fenvonia.flinkster.rentalModel.ILocation;

import org.json.JSONObject;

/**
 * The customer's home station ("My Station").
 */
public class Station implements ILocation {

    private final String id;
    private final String name;

    public Station(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
