/*
 * Maps a reply with a result object and a CAR_MODEL_LINES array of CarModelLine; its state sits in
 * a nested ResultState, not a status field.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.CarModelLine;

import java.util.ArrayList;

public class CarModelLinesResponse {
    @Expose
    @SerializedName("result")
    private ResultState result;
    /**
     * Null when the reply has no CAR_MODEL_LINES key.
     */
    @Expose
    @SerializedName("CAR_MODEL_LINES")
    private ArrayList<CarModelLine> carModelLines = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarModelLine> getCarModelLines() {
        return carModelLines;
    }
}
