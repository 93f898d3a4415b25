package est.map.projection;

/**
 * Spherical ("web") Mercator, the scheme of OSM, Google and TomTom tiles.
 */
public class SphericalProjection extends TileSource {

	@Override
	protected double projectY(double latitude) {
		double lat = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	@Override
	protected double unprojectY(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
