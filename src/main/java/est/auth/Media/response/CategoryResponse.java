/*
 * Top level of the category reply: Gson fills data from the "data" key, leaving it null if absent.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryResponse {

    @SerializedName("data")
    @Expose
    private CategoryData data;

    public CategoryData getData() {
        return data;
    }
}
