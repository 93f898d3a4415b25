/*
 * Holds a position as two boxed coordinates that cannot change after construction; a null in
 * either one means no position, and callers should check hasLocation before unboxing.
 */
package est.auth.Inner.location;

/**
 * A position found by LocationDetector, or none.
 */
public class LocationResult {
    private final Double latitude;
    private final Double longitude;

    public LocationResult(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean hasLocation() {
        return latitude != null && longitude != null;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
