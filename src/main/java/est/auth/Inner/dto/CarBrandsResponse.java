/*
 * Maps a reply with a result object and a CAR_BRANDS array; unlike BaseResponse subclasses, its
 * state sits in a nested ResultState.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.CarBrand;

import java.util.ArrayList;

public class CarBrandsResponse {
    @Expose
    @SerializedName("result")
    private ResultState result;
    /**
     * Null when the reply has no CAR_BRANDS key.
     */
    @Expose
    @SerializedName("CAR_BRANDS")
    private ArrayList<CarBrand> carBrands = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarBrand> getCarBrands() {
        return carBrands;
    }
}
