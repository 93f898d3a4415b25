package est.driver.model;

/**
 * An add-on service of the car ("add-services" model): its acronym, number and whether it is
 * selected (1) or not (0).
 */
public class AddService {
    public String acronym;
    public int number;
    public int selected;
}
