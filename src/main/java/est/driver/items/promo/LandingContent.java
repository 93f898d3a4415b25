package est.driver.items.promo;

import java.util.List;

/** The items of a landing, in the order the landing's list shows them. */
public class LandingContent {
    private final List<LandingContentItem> items;

    public LandingContent(List<LandingContentItem> items) {
        this.items = items;
    }

    public List<LandingContentItem> getItems() {
        return items;
    }
}
