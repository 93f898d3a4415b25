/*
 * Binds six client slide positions to layout resources. LayoutTable copies them in declaration
 * order into pager positions 0 to 5, and PromoPagerAdapter uses the constant count as the client
 * page count.
 */
package est.driver.frag.promo.businesscard;

import est.driver.R;

public enum ClientSlideLayout {
    ONE(R.layout.f_business_card_slider_item_client_0),
    TWO(R.layout.f_business_card_slider_item_client_1),
    THREE(R.layout.f_business_card_slider_item_client_2),
    FOUR(R.layout.f_business_card_slider_item_client_3),
    FIVE(R.layout.f_business_card_slider_item_client_4),
    SIX(R.layout.f_business_card_slider_item_client_5);

    private int layoutRes;

    ClientSlideLayout(int layoutRes){
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
