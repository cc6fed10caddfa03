/*
 * A vehicle record whose fields are set once in the constructor and read through getters;
 * FlinksterRentalObject copies every one of them.
 */
package zweidenker.de.broker.model.proposal;

public class RentalObject {

    private final String uid;
    private final String name;
    private final String licensePlate;
    private final double latitude;
    private final double longitude;
    private final boolean available;
    private final boolean damageReports;

    /**
     * The order of the arguments differs from the Kotlin copy: the position comes before the two
     * flags, and swapping latitude with longitude or one flag with the other still compiles.
     */
    public RentalObject(String uid, String name, String licensePlate, double latitude,
                        double longitude, boolean available, boolean damageReports) {
        this.uid = uid;
        this.name = name;
        this.licensePlate = licensePlate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.available = available;
        this.damageReports = damageReports;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * The name starts with has rather than get or is, so Kotlin sees a method call and not a
     * property, which is why FlinksterRentalObject calls it with parentheses.
     */
    public boolean hasDamageReports() {
        return damageReports;
    }
}
