/*
 * Mutable longitude/latitude pair in degrees. set lets one instance be reused, as TileSource.toGeo
 * does with its out argument.
 */
package est.map.data;

/**
 * A geographic position, longitude first.
 */
public class GeoPoint {

	private double longitude;
	private double latitude;

	public GeoPoint(double longitude, double latitude) {
		set(longitude, latitude);
	}

	public GeoPoint(GeoPoint other) {
		set(other.longitude, other.latitude);
	}

	public void set(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
