/*
 * Outer survey reply; the "data" key becomes a SurveyData, null when absent.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurveyResponse {
    @SerializedName("data")
    @Expose
    private SurveyData data;

    public SurveyData getData() {
        return data;
    }
}
