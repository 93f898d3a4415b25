package est.map.projection;

/**
 * The default scheme: spherical Mercator.
 */
public class DefaultProjection extends SphericalProjection {
}
