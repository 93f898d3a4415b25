package est.driver;

/**
 * Resource ids that the custom text views read by index. NumberTextAttrs is the app's
 * styleable (res/values/attrs.xml), whose attributes come in the order the views read them.
 */
public final class ResourceIds {

    public static final class Styleable {
        public static final int[] NumberTextAttrs = R.styleable.NumberTextAttrs;
    }
}
