/*
 * Serializable driver profile filled by Gson from the driver-info JSON, with each field bound to a
 * hyphenated key through SerializedName. It holds the name, birth date, gender, identity document,
 * driving licence and two address groups, addrreg and addrfact. UpdateDriverInfoCommand reads it
 * back through the getters to build its request, and isComplete checks that four core fields are
 * present.
 */
package est.driver.json;

import com.google.gson.annotations.SerializedName;

public class DriverProfile implements java.io.Serializable {
  /**
   * A boxed Long, so an absent "city-id" leaves the field null rather than 0 after Gson parsing.
   */
  @SerializedName("city-id") private Long cityId;
  @SerializedName("last-name") private String lastName;
  @SerializedName("first-name") private String firstName;
  @SerializedName("middle-name") private String middleName;
  /**
   * Dates are kept as the raw strings from the JSON; nothing is parsed here.
   */
  @SerializedName("birth-date") private String birthDate;
  @SerializedName("gender") private String gender;
  @SerializedName("doc-ser") private String docSer;
  @SerializedName("doc-num") private String docNum;
  @SerializedName("doc-date") private String docDate;
  @SerializedName("doc-place-code") private String docPlaceCode;
  @SerializedName("doc-place") private String docPlace;
  @SerializedName("license-ser") private String licenseSer;
  @SerializedName("license-num") private String licenseNum;
  @SerializedName("license-begin") private String licenseBegin;
  @SerializedName("license-end") private String licenseEnd;
  @SerializedName("license-place") private String licensePlace;
  @SerializedName("license-category") private String licenseCategory;
  @SerializedName("addrreg-city") private String addrregCity;
  @SerializedName("addrreg-street") private String addrregStreet;
  @SerializedName("addrreg-house") private String addrregHouse;
  @SerializedName("addrreg-building") private String addrregBuilding;
  /**
   * A boxed Integer, so a missing key leaves it null, and that null is passed on unchanged to the
   * update command.
   */
  @SerializedName("addrreg-building-title-type") private Integer addrregBuildingTitleType;
  @SerializedName("addrreg-flat") private String addrregFlat;
  @SerializedName("addrfact-city") private String addrfactCity;
  @SerializedName("addrfact-street") private String addrfactStreet;
  @SerializedName("addrfact-house") private String addrfactHouse;
  @SerializedName("addrfact-building") private String addrfactBuilding;
  /**
   * Same boxed type as its addrreg counterpart, for the same reason.
   */
  @SerializedName("addrfact-building-title-type") private Integer addrfactBuildingTitleType;
  @SerializedName("addrfact-flat") private String addrfactFlat;

  public Long getCityId() {
    return cityId;
  }

  /**
   * Only city, the three name parts, birth date and gender have setters. Document, licence and
   * address fields change only through deserialization.
   */
  public void setCityId(Long cityId) {
    this.cityId = cityId;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getMiddleName() {
    return middleName;
  }

  public void setMiddleName(String middleName) {
    this.middleName = middleName;
  }

  public String getBirthDate() {
    return birthDate;
  }

  public void setBirthDate(String birthDate) {
    this.birthDate = birthDate;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getDocSer() {
    return docSer;
  }

  public String getDocNum() {
    return docNum;
  }

  public String getDocDate() {
    return docDate;
  }

  public String getDocPlaceCode() {
    return docPlaceCode;
  }

  public String getDocPlace() {
    return docPlace;
  }

  public String getLicenseSer() {
    return licenseSer;
  }

  public String getLicenseNum() {
    return licenseNum;
  }

  public String getLicenseBegin() {
    return licenseBegin;
  }

  public String getLicenseEnd() {
    return licenseEnd;
  }

  public String getLicensePlace() {
    return licensePlace;
  }

  public String getLicenseCategory() {
    return licenseCategory;
  }

  public String getAddrregCity() {
    return addrregCity;
  }

  public String getAddrregStreet() {
    return addrregStreet;
  }

  public String getAddrregHouse() {
    return addrregHouse;
  }

  public String getAddrregBuilding() {
    return addrregBuilding;
  }

  public Integer getAddrregBuildingTitleType() {
    return addrregBuildingTitleType;
  }

  public String getAddrregFlat() {
    return addrregFlat;
  }

  public String getAddrfactCity() {
    return addrfactCity;
  }

  public String getAddrfactStreet() {
    return addrfactStreet;
  }

  public String getAddrfactHouse() {
    return addrfactHouse;
  }

  public String getAddrfactBuilding() {
    return addrfactBuilding;
  }

  public Integer getAddrfactBuildingTitleType() {
    return addrfactBuildingTitleType;
  }

  public String getAddrfactFlat() {
    return addrfactFlat;
  }
  
  /**
   * True only when first name, last name, birth date and gender are all non-null. An empty string
   * still counts as present, and middle name, city, documents and addresses are not checked.
   */
  public boolean isComplete() {
    boolean firstName = this.firstName != null;
    boolean lastName = this.lastName != null;
    boolean birthDate = this.birthDate != null;
    boolean gender = this.gender != null;
    return firstName && lastName && birthDate && gender;
  }
}
