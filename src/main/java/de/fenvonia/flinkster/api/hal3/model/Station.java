package de.fenvonia.flinkster.api.hal3.model;

import de.fenvonia.flinkster.rentalModel.ILocation;

import org.json.JSONObject;

/**
 * The customer's home station ("My Station"), as HAL3 names it in the customer info.
 */
public class Station implements ILocation {

    private final String id;
    private final String name;
    private final String address;
    private final double lat;
    private final double lng;

    public Station(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        address = json.optString("address");
        lat = json.optDouble("lat");
        lng = json.optDouble("lng");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
