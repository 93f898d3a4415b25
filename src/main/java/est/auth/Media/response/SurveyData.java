/*
 * Holds the Poll that Gson reads from the "survey" key of a reply's data object.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Poll;

public class SurveyData {

    @SerializedName("survey")
    @Expose
    private Poll survey;

    public Poll getSurvey() {
        return survey;
    }
}
