package est.driver.json;

/**
 * Puts the driver in a car for a parking or a pre-order (id).
 */
public class CarSelectRequest extends ApiRequest {
  public CarSelectRequest(String id, long carId) {
    putValue("id", id);
    putValue("car-id", carId);
  }

  @Override
  public String getMethodName() {
    return "car-select";
  }
}
