/*
 * Resolves the layout resource for a card type and slide position. It builds a jagged table from
 * the two slide enums and indexes it by the type's index and then the position.
 */
package est.driver.frag.promo.businesscard;

class LayoutTable {

    /**
     * Row count of the table. Each BusinessCardType index must lie below it, and the client and
     * driver indexes must differ, or one row replaces the other.
     */
    private static final int typeCount = BusinessCardType.values().length;

    private static final int clientIndex = BusinessCardType.CLIENT.getIndex();
    private static final int clientLayoutCount = ClientSlideLayout.values().length;

    private static final int driverIndex = BusinessCardType.DRIVER.getIndex();
    private static final int driverLayoutCount = DriverSlideLayout.values().length;

    /**
     * The table is rebuilt on each call. Position must be 0 to 5; for example DRIVER with 2 yields
     * DriverSlideLayout.THREE, while 6 throws ArrayIndexOutOfBoundsException.
     */
    static int getLayoutId(BusinessCardType type, int position) {
         final int[][] layoutTable = new int[typeCount][];

         layoutTable[clientIndex] = new int[clientLayoutCount];

         layoutTable[clientIndex][0] = ClientSlideLayout.ONE.getLayoutRes();
         layoutTable[clientIndex][1] = ClientSlideLayout.TWO.getLayoutRes();
         layoutTable[clientIndex][2] = ClientSlideLayout.THREE.getLayoutRes();
         layoutTable[clientIndex][3] = ClientSlideLayout.FOUR.getLayoutRes();
         layoutTable[clientIndex][4] = ClientSlideLayout.FIVE.getLayoutRes();
         layoutTable[clientIndex][5] = ClientSlideLayout.SIX.getLayoutRes();

         layoutTable[driverIndex] = new int[driverLayoutCount];

        layoutTable[driverIndex][0] = DriverSlideLayout.ONE.getLayoutRes();
        layoutTable[driverIndex][1] = DriverSlideLayout.TWO.getLayoutRes();
        layoutTable[driverIndex][2] = DriverSlideLayout.THREE.getLayoutRes();
        layoutTable[driverIndex][3] = DriverSlideLayout.FOUR.getLayoutRes();
        layoutTable[driverIndex][4] = DriverSlideLayout.FIVE.getLayoutRes();
        layoutTable[driverIndex][5] = DriverSlideLayout.SIX.getLayoutRes();

        return layoutTable[type.getIndex()][position];
    }
}
