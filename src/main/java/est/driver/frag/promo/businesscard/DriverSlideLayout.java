/*
 * Binds six driver slide positions to layout resources. LayoutTable copies them in declaration
 * order into positions 0 to 5, and PromoPagerAdapter uses the constant count for every non-client
 * type.
 */
package est.driver.frag.promo.businesscard;

import est.driver.R;

public enum DriverSlideLayout {
    ONE(R.layout.f_business_card_slider_item_driver_0),
    TWO(R.layout.f_business_card_slider_item_driver_1),
    THREE(R.layout.f_business_card_slider_item_driver_2),
    FOUR(R.layout.f_business_card_slider_item_driver_3),
    FIVE(R.layout.f_business_card_slider_item_driver_4),
    SIX(R.layout.f_business_card_slider_item_driver_5);

    private int layoutRes;

    DriverSlideLayout(int layoutRes){
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
