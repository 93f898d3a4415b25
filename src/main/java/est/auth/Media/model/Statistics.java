/*
 * Holds a subscriber count from JSON; the setter lets Community adjust the count when its local
 * subscription flag flips.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Statistics {

    @SerializedName("subscribers_count") @Expose private int subscribersCount;

    public int getSubscribersCount() {
        return subscribersCount;
    }

    public void setSubscribersCount(int count) {
        subscribersCount = count;
    }

}
