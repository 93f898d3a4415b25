package est.driver.items.promo;

import java.util.ArrayList;
import java.util.List;

/**
 * One promo page to share: its link carries the driver's referral code. The networks it was
 * shared to and the time it was chosen (ISO date, the start of its 4-hour timer) are kept here.
 */
public class LandingContentItemSubject {
    private final int id;
    private final String title;
    private final String description;
    private final String url;
    private final String crt;
    private final String imageUrl;
    private final List<String> sharedNetworks = new ArrayList<>();
    private String endDate;

    public LandingContentItemSubject(int id, String title, String description, String url, String crt, String imageUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.url = url;
        this.crt = crt;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getCrt() {
        return crt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getSharedNetworks() {
        return sharedNetworks;
    }

    public String getEndDate() {
        return endDate;
    }

    void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
