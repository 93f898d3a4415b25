package est.driver.calc;

import java.io.Serializable;

/**
 * One part of the check summary: from startTime (ms since the trip start) to endTime, with the
 * costs reached at its end and flags telling what began there (1 moving changed, 2/4 idle
 * begin/end, 8/16 pause begin/end, 32 became slow, 64 no longer slow, 128 stopped changed).
 */
public class SummarySegment implements Serializable {
    public long startTime;
    public long endTime;
    public double distance;
    public double timeCost;
    public double distanceCost;
    public int flags;

    public SummarySegment() {
    }

    public SummarySegment(LocationEvent event) {
        startTime = event.elapsed;
        merge(event);
    }

    public SummarySegment(long startTime, double timeCost, double distanceCost) {
        this.startTime = this.endTime = startTime;
        this.timeCost = timeCost;
        this.distanceCost = distanceCost;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public void merge(LocationEvent event) {
        endTime = event.elapsed;
        distance = event.distance;
        timeCost = event.timeCost;
        distanceCost = event.distanceCost;
    }
}
