package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonInfo {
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
    @SerializedName("phones")
    private List<PhoneInfo> phones;
    @Expose
    @SerializedName("emails")
    private List<EmailInfo> emails;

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
