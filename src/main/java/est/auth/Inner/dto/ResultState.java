/*
 * Holds the integer under result-state, used as the result object of the list replies such as
 * TaxisResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultState {
    @Expose
    @SerializedName("result-state")
    private int resultState;

    public int getResultState() {
        return resultState;
    }
}
