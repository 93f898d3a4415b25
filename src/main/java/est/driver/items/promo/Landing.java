package est.driver.items.promo;

/** One promo landing: its title and its list of content items. */
public class Landing {
    private final String title;
    private final LandingContent content;

    public Landing(String title, LandingContent content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public LandingContent getContent() {
        return content;
    }
}
