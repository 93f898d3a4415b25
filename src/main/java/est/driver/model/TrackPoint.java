package est.driver.model;

/**
 * One point of an order's taximeter data as uploaded by TaxoRepCollector (22 bytes a point).
 */
public class TrackPoint {
    public long time;
    public float speed;
    public int count;
    public float lat, lon;
}
