/*
 * Wraps the list of ids that Gson reads from the JSON field popular_no_orig_author; the list is
 * null if the key is absent.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PopularIds {

    @SerializedName("popular_no_orig_author") @Expose private ArrayList<Long> popularIds;

    public ArrayList<Long> getPopularIds() {
        return popularIds;
    }

}
