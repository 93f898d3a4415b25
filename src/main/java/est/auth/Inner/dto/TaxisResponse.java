/*
 * Maps a reply with a result object and a taxis array of Taxi; its state sits in a nested
 * ResultState, not a status field.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.Taxi;

import java.util.ArrayList;

public class TaxisResponse {
    @Expose
    @SerializedName("result")
    private ResultState result;
    /**
     * Null when the reply has no taxis key.
     */
    @Expose
    @SerializedName("taxis")
    private ArrayList<Taxi> taxis = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<Taxi> getTaxis() {
        return taxis;
    }
}
