/*
 * Driver command "update-car" that sends every car id, the year, the regnum mask and the regnum,
 * plus the four photo tags, as request parameters.
 */
package est.driver.json;

public class UpdateCarCommand extends DriverCommand {
  public UpdateCarCommand(long carId, long brandId, long lineId, long modelId, long colorId, 
                          long year, long regnumMask, 
                          String regnum, String photo0, String photo1, String photo2, String photo3) 
  {
    putValue("car-id", carId);
    putValue("car-brand-id", brandId);
    putValue("car-model-line-id", lineId);
    putValue("car-model-id", modelId);
    putValue("car-color-id", colorId);
    putValue("car-manufacture-year", year);
    putValue("regnum-mask", regnumMask);
    putValue("regnum", regnum);
    // photo0 to photo3 map in order to the front-left, back-right, front-seat and back-seat tags,
    // the same order DriverCar uses for its photos.
    putValue("front-left-photo-tag", photo0);
    putValue("back-right-photo-tag", photo1);
    putValue("front-seat-photo-tag", photo2);
    putValue("back-seat-photo-tag", photo3);
    
  }

  @Override
  public String getMethodName() {
    return "update-car";
  }

}
