/*
 * Gson model of one taxi service with its id and name; a missing id reads as 0 and a missing name
 * as null.
 */
package est.auth.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One taxi service of the taxis list.
 */
public class Taxi {
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
