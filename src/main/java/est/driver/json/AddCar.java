/*
 * Response wrapper under the key "add-car". copy makes a fresh instance, and getCarId reads the
 * long "car-id" field.
 */
package est.driver.json;

import est.connection.model.JsonModel;

public class AddCar extends JsonModel{

  @Override
  public JsonModel copy() {
    return new AddCar();
  }

  @Override
  public String getKey() {
    return "add-car";
  }
  
  /** Возвращает идентификатор добавленной на сервере машины*/
  public Long getCarId(){
    return getLongValue("car-id");
  }
 

}
