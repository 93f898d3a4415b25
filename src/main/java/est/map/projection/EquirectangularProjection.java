package est.map.projection;

/**
 * Plate carrée: latitude maps linearly onto the world square, like longitude.
 */
public class EquirectangularProjection extends TileSource {

	@Override
	protected double projectY(double latitude) {
		return (90 - latitude) / 180;
	}

	@Override
	protected double unprojectY(double y) {
		return 90 - y * 180;
	}
}
