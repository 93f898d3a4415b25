/*
 * A copy of UserProfile's field set without setters, Parcelable support or name helpers, so that
 * Gson can fill it from JSON kept in the earlier format. Its fields are reached only through the
 * getters, one per field.
 */
package est.auth.Inner.model;

import java.util.ArrayList;

/**
 * The earlier stored profile format; UserProfileStorage converts it to UserProfile on load.
 */
public class UserProfileOLD {
    private long userId;
    private String firstName;
    private String lastName;
    private String middleName;
    private String login;
    private String phone;
    private String confirmationCode;
    private Tokens tokens;
    private boolean active;
    /**
     * Null when the stored JSON has no such array, so whatever converts it must not assume a list.
     */
    private ArrayList<Long> requestTimestamps;

    public long getUserId() {
        return userId;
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

    public String getLogin() {
        return login;
    }

    public String getPhone() {
        return phone;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public Tokens getTokens() {
        return tokens;
    }

    public boolean isActive() {
        return active;
    }

    public ArrayList<Long> getRequestTimestamps() {
        return requestTimestamps;
    }
}
