package est.map.projection;

/**
 * Mercator on the WGS84 ellipsoid, the scheme of Yandex tiles.
 */
public class MercatorProjection extends TileSource {

	/** WGS84 eccentricity */
	static final double E = 0.0818191908426;

	@Override
	protected double projectY(double latitude) {
		double lat = Math.toRadians(latitude);
		double es = E * Math.sin(lat);
		double m = Math.log(Math.tan(Math.PI / 4 + lat / 2) * Math.pow((1 - es) / (1 + es), E / 2));
		return (1 - m / Math.PI) / 2;
	}

	@Override
	protected double unprojectY(double y) {
		double t = Math.exp(Math.PI * (1 - 2 * y));
		double lat = 2 * Math.atan(t) - Math.PI / 2;
		// Fixed-point iteration; a few steps reach well below a metre.
		for (int i = 0; i < 6; i++) {
			double es = E * Math.sin(lat);
			lat = 2 * Math.atan(t * Math.pow((1 + es) / (1 - es), E / 2)) - Math.PI / 2;
		}
		return Math.toDegrees(lat);
	}
}
