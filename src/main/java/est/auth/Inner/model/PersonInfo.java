/*
 * Read-only Gson mapping of the person as the server sends it: names, gender, birth date,
 * language, picture tag, and the lists of phones and e-mails. AuthClientImpl copies its fields
 * into saved profiles and PersonInfoUpdate, and searches its phones and e-mails for defaults and
 * confirmed numbers.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonInfo {
    /**
     * 0 when the JSON lacks it. onProfileChanged uses it as the saved profile's user id, which is
     * the key for carrying a PIN over.
     */
    @Expose
    @SerializedName("person_id")
    private long personId;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("middle_name")
    private String middleName;
    @Expose
    @SerializedName("gender")
    private String gender;
    /**
     * Kept as the server's string and never parsed here; isProfileComplete only checks that it is
     * not empty.
     */
    @Expose
    @SerializedName("birth_date")
    private String birthDate;
    @Expose
    @SerializedName("language_id")
    private long languageId;
    @Expose
    @SerializedName("profile_picture_tag")
    private String profilePictureTag;
    /**
     * May be null as well as empty, so AuthClientImpl checks both before it searches the list.
     */
    @Expose
    @SerializedName("phones")
    private List<PhoneInfo> phones;
    @Expose
    @SerializedName("emails")
    private List<EmailInfo> emails;

    public String getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public long getLanguageId() {
        return languageId;
    }

    public String getProfilePictureTag() {
        return profilePictureTag;
    }

    public long getPersonId() {
        return personId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public List<PhoneInfo> getPhones() {
        return phones;
    }

    public List<EmailInfo> getEmails() {
        return emails;
    }
}
