/*
 * Inner data of the reasons reply: the "reasons" JSON array becomes a list of Category objects,
 * null if missing.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Category;

import java.util.ArrayList;

public class ReasonsData {

    @SerializedName("reasons")
    @Expose
    private ArrayList<Category> reasons;

    public ArrayList<Category> getReasons() {
        return reasons;
    }
}
