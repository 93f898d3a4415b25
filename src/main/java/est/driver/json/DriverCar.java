/*
 * Driver's car record with two kinds of data. The JSON part under "driver-car" holds the ids, the
 * regnum and four photo tags, while four Bitmap fields hold local photos kept outside the JSON.
 * countPhotos counts a slot as filled when it has a bitmap, a tag or an image the app's image
 * loader reports, and hasPhotos builds on that count. Parcelling writes the JSON string first and
 * then the four bitmaps, and the private Parcel constructor reads them back in the same order.
 * Equality and hashing rest only on the "car-id" value.
 */
package est.driver.json;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import est.auth.ImageType;
import est.connection.model.JsonModel;
import est.driver.ESTApp;

public class DriverCar extends JsonModel implements Parcelable {
  /**
   * Local bitmaps, one per car ImageType slot. They are not part of the JSON and travel only
   * through the Parcel.
   */
  Bitmap frontLeftPhoto = null;
  Bitmap backRightPhoto = null;
  Bitmap frontSeatPhoto = null;
  Bitmap backSeatPhoto = null;
  
  @Override
  public JsonModel copy() {
    return new DriverCar();
  }
  public DriverCar() {}
  /**
   * Must read in exactly the order writeToParcel writes: the JSON string, then front-left,
   * back-right, front-seat and back-seat.
   */
  private DriverCar(Parcel in) {
    loadJson(in.readString());
    frontLeftPhoto = in.readParcelable(Bitmap.class.getClassLoader());
    backRightPhoto = in.readParcelable(Bitmap.class.getClassLoader());
    frontSeatPhoto = in.readParcelable(Bitmap.class.getClassLoader());
    backSeatPhoto = in.readParcelable(Bitmap.class.getClassLoader());
  }
  
  public long getId() {
    // Reads "car-id" with 0 as the fallback argument. equals and hashCode both depend on this
    // value.
    return getLong("car-id", 0);
  }
  public long getBrandId() {
    return getLongValue("car-brand-id");
  }
  public long getModelId() {
    return getLongValue("car-model-id");
  }
  public long getModelLineId() {
    return getLongValue("car-model-line-id");
  }
  public long getRegnumMask() {
    return getLongValue("car-regnum-mask");
  }
  public long getColorId() {
    return getLongValue("car-color-id");
  }
  public long getManufactureYear() {
    return getLongValue("car-manufacture-year");
  }
  public String getRegnum() {
    return getString("car-regnum");
  }
  public String getFrontLeftPhotoTag() {
    return getString("front-left-photo-tag");
  }
  public String getBackRightPhotoTag() {
    return getString("back-right-photo-tag");
  }
  public String getFrontSeatPhotoTag() {
    return getString("front-seat-photo-tag");
  }
  public String getBackSeatPhotoTag() {
    return getString("back-seat-photo-tag");
  }
  
  public Bitmap getFrontLeftPhoto() {
    return frontLeftPhoto;
  }
  public void setFrontLeftPhoto(Bitmap bitmap) {
    frontLeftPhoto = bitmap;
  }
  public Bitmap getBackRightPhoto() {
    return backRightPhoto;
  }
  public void setBackRightPhoto(Bitmap bitmap) {
    backRightPhoto = bitmap;
  }
  public Bitmap getFrontSeatPhoto() {
    return frontSeatPhoto;
  }
  public void setFrontSeatPhoto(Bitmap bitmap) {
    frontSeatPhoto = bitmap;
  }
  public Bitmap getBackSeatPhoto() {
    return backSeatPhoto;
  }
  public void setBackSeatPhoto(Bitmap bitmap) {
    backSeatPhoto = bitmap;
  }
  public void setFrontLeftPhotoTag(String tag) {
    set("front-left-photo-tag", tag);
  }
  public void setBackRightPhotoTag(String tag) {
    set("back-right-photo-tag", tag);
  }
  public void setFrontSeatPhotoTag(String tag) {
    set("front-seat-photo-tag", tag);
  }
  public void setBackSeatPhotoTag(String tag) {
    set("back-seat-photo-tag", tag);
  }
  
  /**
   * Counts filled slots, from 0 to 4. For each slot the checks run bitmap, then tag, then image
   * loader, so the loader is asked only when both earlier checks fail.
   */
  public int countPhotos(){
    int nPhotos = 0; 
    if (getFrontLeftPhoto() != null 
        || getFrontLeftPhotoTag() != null
        || ESTApp.instance.getImageLoader().hasImage(ImageType.CarFrontLeft, this)) { nPhotos++; }
    if (getBackRightPhoto() != null 
        || getBackRightPhotoTag() != null
        || ESTApp.instance.getImageLoader().hasImage(ImageType.CarBackRight, this)) { nPhotos++; }
    if (getFrontSeatPhoto() != null 
        || getFrontSeatPhotoTag() != null
        || ESTApp.instance.getImageLoader().hasImage(ImageType.CarFrontSeat, this)) { nPhotos++; }
    if (getBackSeatPhoto() != null 
        || getBackSeatPhotoTag() != null
        || ESTApp.instance.getImageLoader().hasImage(ImageType.CarBackSeat, this)) { nPhotos++; }
    return nPhotos;
  }
  
  @Override
  public String getKey() {
    return "driver-car";
  }
  
  public String getPhotoTag(ImageType type) {
    // Maps each of the four car image types to its tag; any other type falls through to null.
    switch (type) {
      case CarFrontLeft: return getFrontLeftPhotoTag();
      case CarBackRight: return getBackRightPhotoTag();
      case CarFrontSeat: return getFrontSeatPhotoTag();
      case CarBackSeat: return getBackSeatPhotoTag();
    }
    return null;
  }
  
  public Bitmap getPhoto(ImageType type) {
    // Same mapping as getPhotoTag, but it returns the local bitmap, which is null when none has
    // been set.
    switch (type) {
      case CarFrontLeft: return getFrontLeftPhoto();
      case CarBackRight: return getBackRightPhoto();
      case CarFrontSeat: return getFrontSeatPhoto();
      case CarBackSeat: return getBackSeatPhoto();
    }
    return null;
  }
  
  /**
   * Writes "car-id", which changes the identity that equals and hashCode use.
   */
  public void setId(long id) {
    putValue("car-id", id);
  }
  
  public boolean hasPhotos() {
    return countPhotos() > 0;
  }
  
  /**
   * Drops only the local bitmaps. The tags in the JSON stay, so countPhotos may still count those
   * slots.
   */
  public void clearPhotos() {
    frontLeftPhoto = null;
    backRightPhoto = null;
    frontSeatPhoto = null;
    backSeatPhoto = null;
  }
  
  public static final Parcelable.Creator<DriverCar> CREATOR = new Parcelable.Creator<DriverCar>() {
    public DriverCar createFromParcel(Parcel in) {
        return new DriverCar(in);
    }
 
    public DriverCar[] newArray(int size) {
        return new DriverCar[size];
    }
  };
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // JSON goes first, because the reading constructor expects this order.
    dest.writeString(toJsonString());
    dest.writeParcelable(frontLeftPhoto, flags);
    dest.writeParcelable(backRightPhoto, flags);
    dest.writeParcelable(frontSeatPhoto, flags);
    dest.writeParcelable(backSeatPhoto, flags);
  }
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DriverCar)) {
      return false;
    }
    // Two cars with the same getId value are equal even if their other fields or photos differ.
    return getId() == ((DriverCar)o).getId();
  }
  
  @Override
  public int hashCode() {
    long id = getId();
    // Folds the 64-bit id into 32 bits by XORing its halves. For example, id 5 gives 5, and id
    // 2^32 gives 2^32+1, which is 1 once cast to int.
    return (int) (id ^ (id >>> 32));
  }
}
