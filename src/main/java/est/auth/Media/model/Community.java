/*
 * Holds a community as Gson reads it from JSON and keeps its subscriber count in step with local
 * subscription changes. setSubscribed adjusts the count in the nested Statistics only when the
 * subscribed state actually flips. A null subscription flag counts as not subscribed throughout.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Community {

    @SerializedName("id") @Expose private long id;
    @SerializedName("user_id") @Expose private long userId;
    @SerializedName("name") @Expose private String name;
    @SerializedName("icon") @Expose private ImageRef icon;
    @SerializedName("cover") @Expose private ImageRef cover;
    @SerializedName("description") @Expose private String description;
    @SerializedName("current_user_is_subscribed") @Expose private Boolean subscribed;
    @SerializedName("statistics") @Expose private Statistics statistics;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public ImageRef getIcon() {
        return icon;
    }

    public ImageRef getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null flag reads as false.
     */
    public Boolean isSubscribed() {
        return Boolean.TRUE.equals(subscribed);
    }

    public void setSubscribed(Boolean subscribed) {
        // Treats null as false, so going from null to false changes nothing. Going from false to
        // true adds one, and going from true to false or null removes one. Without statistics,
        // only the flag changes.
        if (Boolean.TRUE.equals(this.subscribed) != Boolean.TRUE.equals(subscribed) && this.statistics != null) {
            int offset = Boolean.TRUE.equals(this.subscribed) ? -1 : +1;
            this.statistics.setSubscribersCount(this.statistics.getSubscribersCount() + offset);
        }
        this.subscribed = subscribed;
    }

    public int getSubscribersCount() {
        // Returns zero when no statistics came with the JSON.
        return this.statistics == null ? 0 : this.statistics.getSubscribersCount();
    }

}
