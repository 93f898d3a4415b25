package est.driver.model;

/**
 * One point of an order's route as uploaded by TaxoRepCollector: coordinates in 1e-7 degrees.
 */
public class PointData {
    public int latE7, lonE7;
    public byte altitude;
    public long timestamp;
}
