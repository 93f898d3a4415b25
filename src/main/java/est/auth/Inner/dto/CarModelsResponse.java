/*
 * Maps a reply with a result object and a CAR_MODELS array; its state sits in a nested
 * ResultState, not a status field.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.CarModel;

import java.util.ArrayList;

public class CarModelsResponse {
    @Expose
    @SerializedName("result")
    private ResultState result;
    /**
     * Null when the reply has no CAR_MODELS key.
     */
    @Expose
    @SerializedName("CAR_MODELS")
    private ArrayList<CarModel> carModels = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarModel> getCarModels() {
        return carModels;
    }
}
