/*
 * Maps a reply with a result object and a CAR_REGNUM_MASKS array of CarRegnumMask; its state sits
 * in a nested ResultState, not a status field.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.CarRegnumMask;

import java.util.ArrayList;

public class CarRegnumMasksResponse {
    @Expose
    @SerializedName("result")
    private ResultState result;
    /**
     * Null when the reply has no CAR_REGNUM_MASKS key.
     */
    @Expose
    @SerializedName("CAR_REGNUM_MASKS")
    private ArrayList<CarRegnumMask> carRegnumMasks = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarRegnumMask> getCarRegnumMasks() {
        return carRegnumMasks;
    }
}
