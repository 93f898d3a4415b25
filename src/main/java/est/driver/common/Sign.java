package est.driver.common;

import java.io.Serializable;

/**
 * A sign shown on the sign screen (ESTActivity.showSign puts the type into the fragment's
 * arguments).
 */
public class Sign {

    public enum Type implements Serializable {
    }
}
