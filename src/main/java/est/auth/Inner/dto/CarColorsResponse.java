/*
 * Maps a reply with a result object and a CAR_COLORS array; its state sits in a nested
 * ResultState, not a status field.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.CarColor;

import java.util.ArrayList;

public class CarColorsResponse {
    @Expose
    @SerializedName("result")
    private ResultState result;
    /**
     * Null when the reply has no CAR_COLORS key.
     */
    @Expose
    @SerializedName("CAR_COLORS")
    private ArrayList<CarColor> carColors = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarColor> getCarColors() {
        return carColors;
    }
}
