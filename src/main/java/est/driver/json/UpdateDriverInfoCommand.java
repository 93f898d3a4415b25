/*
 * Driver command "update-driver-info" that copies every DriverProfile getter into a request
 * parameter. Each parameter uses the same hyphenated key that the profile's SerializedName binds,
 * so a profile read from driver-info goes back out under the same names.
 */
package est.driver.json;

public class UpdateDriverInfoCommand extends DriverCommand {
  /**
   * driverProfile must not be null, because its getters are called straight away. Fields that are
   * null in the profile are still passed to putValue. A field added to DriverProfile needs a
   * matching line here, or it will never be sent.
   */
  public UpdateDriverInfoCommand(DriverProfile driverProfile) {
    putValue("city-id", driverProfile.getCityId());
    putValue("last-name", driverProfile.getLastName());
    putValue("first-name", driverProfile.getFirstName());
    putValue("middle-name", driverProfile.getMiddleName());
    putValue("birth-date", driverProfile.getBirthDate());
    putValue("gender", driverProfile.getGender());
    putValue("doc-ser", driverProfile.getDocSer());
    putValue("doc-num", driverProfile.getDocNum());
    putValue("doc-date", driverProfile.getDocDate());
    putValue("doc-place-code", driverProfile.getDocPlaceCode());
    putValue("doc-place", driverProfile.getDocPlace());
    putValue("license-ser", driverProfile.getLicenseSer());
    putValue("license-num", driverProfile.getLicenseNum());
    putValue("license-begin", driverProfile.getLicenseBegin());
    putValue("license-end", driverProfile.getLicenseEnd());
    putValue("license-place", driverProfile.getLicensePlace());
    putValue("license-category", driverProfile.getLicenseCategory());
    putValue("addrreg-city", driverProfile.getAddrregCity());
    putValue("addrreg-street", driverProfile.getAddrregStreet());
    putValue("addrreg-house", driverProfile.getAddrregHouse());
    putValue("addrreg-building", driverProfile.getAddrregBuilding());
    putValue("addrreg-building-title-type", driverProfile.getAddrregBuildingTitleType());
    putValue("addrreg-flat", driverProfile.getAddrregFlat());
    putValue("addrfact-city", driverProfile.getAddrfactCity());
    putValue("addrfact-street", driverProfile.getAddrfactStreet());
    putValue("addrfact-house", driverProfile.getAddrfactHouse());
    putValue("addrfact-building", driverProfile.getAddrfactBuilding());
    putValue("addrfact-building-title-type", driverProfile.getAddrfactBuildingTitleType());
    putValue("addrfact-flat", driverProfile.getAddrfactFlat());
  }
  
  @Override
  public String getMethodName() {
    return "update-driver-info";
  }

}
