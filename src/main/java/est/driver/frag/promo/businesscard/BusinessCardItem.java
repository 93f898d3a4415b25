/*
 * Immutable value holder for one business card row: PromoAdapter reads back the title, subtitle
 * and image set at construction when it binds card views, and each instance also gets its own
 * random UUID.
 */
package est.driver.frag.promo.businesscard;

import android.graphics.drawable.Drawable;

import java.util.UUID;

class BusinessCardItem {
    private UUID uuid = UUID.randomUUID();
    private String title;
    private String subtitle;
    private Drawable image;

    BusinessCardItem(String title, String subtitle, Drawable image) {
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    Drawable getImage() {
        return image;
    }
}
