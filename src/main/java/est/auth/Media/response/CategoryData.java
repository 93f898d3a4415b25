/*
 * Gson maps the "category" key of a reply's inner data object to a Tag, returned by getCategory.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Tag;

public class CategoryData {

    @SerializedName("category")
    @Expose
    private Tag category;

    public Tag getCategory() {
        return category;
    }
}
