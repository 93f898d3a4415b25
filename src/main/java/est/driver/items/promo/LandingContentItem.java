package est.driver.items.promo;

import java.util.List;

/** One item of a landing: a title and the subjects its slider pages through. */
public class LandingContentItem {
    private final String title;
    private final List<LandingContentItemSubject> subjects;

    public LandingContentItem(String title, List<LandingContentItemSubject> subjects) {
        this.title = title;
        this.subjects = subjects;
    }

    public String getTitle() {
        return title;
    }

    public List<LandingContentItemSubject> getSubjects() {
        return subjects;
    }
}
