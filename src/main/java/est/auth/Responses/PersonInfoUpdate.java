/*
 * Gson model of a person's own profile data, with setters for all fields but the avatar URL. Its
 * equality covers seven fields and leaves avatarUrl out, so two updates differing only in avatar
 * compare equal.
 */
package est.auth.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Body of PUT auth/persons/ (the person's own data); equal when every field is.
 */
public class PersonInfoUpdate {
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("middle_name")
    private String middleName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("gender")
    private String gender;
    /**
     * A primitive long, so a missing language_id is 0 rather than null.
     */
    @Expose
    @SerializedName("language_id")
    private long languageId;
    @Expose
    @SerializedName("profile_picture_tag")
    private String profilePictureTag;
    @Expose
    @SerializedName("birth_date")
    private String birthDate;
    /**
     * Has a getter but no setter, and takes no part in equals or hashCode.
     */
    @Expose
    @SerializedName("avatar_url")
    private String avatarUrl;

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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getLanguageId() {
        return languageId;
    }

    public void setLanguageId(long languageId) {
        this.languageId = languageId;
    }

    public String getProfilePictureTag() {
        return profilePictureTag;
    }

    public void setProfilePictureTag(String profilePictureTag) {
        this.profilePictureTag = profilePictureTag;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses and rejects null, so equals(null) is false.
        if (!(o instanceof PersonInfoUpdate)) return false;
        PersonInfoUpdate that = (PersonInfoUpdate) o;
        // Objects.equals treats two nulls as equal, so a field unset on both sides does not break
        // equality; languageId is compared directly as a primitive.
        return languageId == that.languageId && Objects.equals(firstName, that.firstName)
                && Objects.equals(middleName, that.middleName) && Objects.equals(lastName, that.lastName)
                && Objects.equals(gender, that.gender) && Objects.equals(profilePictureTag, that.profilePictureTag)
                && Objects.equals(birthDate, that.birthDate);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the seven fields equals compares, so equal objects always share a hash
        // code; adding a field to one method needs the same change in the other.
        return Objects.hash(firstName, middleName, lastName, gender, languageId, profilePictureTag, birthDate);
    }
}
