/*
 * Carries a subscription request body: a pg_id value and an action string, both set once by the
 * constructor.
 */
package est.auth.Media.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Subscription {

    @SerializedName("pg_id") @Expose private long pgId;
    @SerializedName("action") @Expose private String action;

    public Subscription(long pgId, String action) {
        super();
        this.pgId = pgId;
        this.action = action;
    }
}
