package est.driver.frag.promo.businesscard;

/**
 * Who a business card is for: the index is its row in LayoutTable, the label goes into the
 * shared PDF's file name.
 */
public enum BusinessCardType {
    CLIENT(0, "client"),
    DRIVER(1, "driver");

    private final int index;
    private final String label;

    BusinessCardType(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }
}
