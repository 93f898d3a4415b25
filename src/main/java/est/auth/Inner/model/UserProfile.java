/*
 * Mutable bean for one stored account, filled through its setters by
 * AuthClientImpl.onProfileChanged. That method carries the PIN and the code request times over
 * from an earlier copy with the same user id. Across a Parcel the profile travels as a single Gson
 * JSON string, so the parcel form and the stored form have the same shape.
 */
package est.auth.Inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A signed-in account kept on the device: who it is, its tokens and the PIN that opens it.
 * Stored as JSON by UserProfileStorage.
 */
public class UserProfile implements Parcelable {
    private long userId;
    private String firstName;
    private String lastName;
    private String middleName;
    private String login;
    private String phone;
    /**
     * Holds the PIN. onProfileChanged copies it from the earlier saved copy of the same user,
     * because a freshly built profile starts without one.
     */
    private String confirmationCode;
    private Tokens tokens;
    private boolean active;
    /**
     * Null on a new profile until resetCodeAttempts or the setter supplies a list, and also null
     * after a Gson load of JSON that lacks the array.
     */
    private ArrayList<Long> requestTimestamps;

    /**
     * createFromParcel reads back the one string that writeToParcel wrote and lets Gson rebuild
     * every field, so a new field needs no parcel code.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        public UserProfile createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), UserProfile.class);
        }

        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    /**
     * Same value as getUserId.
     */
    public long getId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Joins the non-empty parts among the first and last name with one space; the middle name is
     * left out. For example, null and "Ivanov" give "Ivanov", and two nulls give "".
     */
    public String getFullName() {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{firstName, lastName}) {
            if (part != null && part.length() > 0) name.append(name.length() > 0 ? " " : "").append(part);
        }
        return name.toString();
    }

    /** What identifies the profile to its driver: the name, else the login, else the phone. */
    public String getDisplayName() {
        // Example: with no names, a null login and the phone "79991234567", the result is the
        // phone. When the phone is null too, the result is "".
        String name = getFullName();
        if (name.length() == 0 && login != null) name = login;
        return name.length() > 0 || phone == null ? name : phone;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public Tokens getTokens() {
        return tokens;
    }

    public void setTokens(Tokens tokens) {
        this.tokens = tokens;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ArrayList<Long> getRequestTimestamps() {
        return requestTimestamps;
    }

    public void setRequestTimestamps(ArrayList<Long> requestTimestamps) {
        this.requestTimestamps = requestTimestamps;
    }

    /**
     * Forgets the times of the code requests, so the attempt limit starts again.
     */
    public void resetCodeAttempts() {
        requestTimestamps = new ArrayList<>();
    }

    /**
     * No file descriptors are written, so the answer is 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(new Gson().toJson(this));
    }
}
