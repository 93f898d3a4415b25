package est.driver.model;

import est.driver.R;

/**
 * An add-on service of the car ("add-services" model): its acronym, number and whether it is
 * selected (1) or not (0).
 */
public class AddService implements java.io.Serializable {
    public String acronym;
    public int number;
    public int selected;
    /** Surcharges of the service in an order: per km, per minute, per minute of waiting; its fixed cost. */
    public double perKm, perMin, perWait, cost;
    /** Waiting surcharge of the service for the waiting time now on the receipt (fare correction). */
    public double charge;

    /** Icon of the service: 0 switched on, any other state off. */
    public int getIcon(int state) {
        return state == 0 ? R.drawable.add_service_on : R.drawable.add_service_off;
    }
}
