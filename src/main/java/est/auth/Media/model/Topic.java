/*
 * Holds a read-only topic as Gson reads it from JSON: id, name, a text read from text_limited,
 * timestamp, owner and a cover Image that exposes its src. The object fields stay null when their
 * JSON keys are absent.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Topic {

    @SerializedName("id") @Expose private long id;
    @SerializedName("name") @Expose private String name;
    @SerializedName("text_limited") @Expose private String textLimited;
    @SerializedName("timestamp") @Expose private Long timestamp;
    @SerializedName("owner") @Expose private User owner;
    @SerializedName("cover") @Expose private Image cover;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getTextLimited() {
        return textLimited;
    }

    public User getOwner() {
        return owner;
    }

    public Image getCover() {
        return cover;
    }
}
