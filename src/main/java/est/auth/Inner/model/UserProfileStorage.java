/*
 * Keeps the list of user profiles in memory and mirrors it as one Gson-encoded JSON string in
 * private SharedPreferences. The constructor loads the list once. Save and delete build a copy
 * with getProfiles, edit it, swap it into the profiles field and call persistProfiles to write the
 * whole list back. Every public method except the constructor is synchronized on the instance, so
 * concurrent calls are serialized. Profiles are matched by user id, or by token string in
 * deleteProfileByKey.
 */
package est.auth.Inner.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import est.auth.Inner.api.ApiBridge;

public class UserProfileStorage {

    SharedPreferences preferences;
    GsonBuilder gsonBuilder = new GsonBuilder();
    /**
     * The default Gson has no Expose filtering, so every non-transient field of a profile is
     * written and read.
     */
    Gson gson = gsonBuilder.create();
    Context context;

    /**
     * Working copy of the stored list. Edits replace this reference with a new list, although
     * saveProfile also flips the active flag on the profile objects it already holds.
     */
    private ArrayList<UserProfile> profiles = new ArrayList<>();

    public UserProfileStorage(Context context) {
        this.context = context;

        preferences = context.getSharedPreferences("userProfilesPrefs", Context.MODE_PRIVATE);
        // Loaded once here; later changes made directly to SharedPreferences are not picked up.
        profiles = loadProfiles();
    }

    /**
     * Returns a shallow copy: callers may add or remove entries freely, but the profile objects
     * are the same instances that are stored.
     */
    synchronized public ArrayList<UserProfile> getProfiles() {
        ArrayList<UserProfile> newList = new ArrayList<>();
        newList.addAll(profiles);
        System.out.println("getProfiles() " + profiles.size());
        return newList;
    }

    /**
     * Persists the empty list before calling ApiBridge.reset().
     */
    synchronized public void clearProfiles() {
        profiles = new ArrayList<>();
        persistProfiles();
        ApiBridge.reset();
    }

    /**
     * Worked cases: with an empty store, the saved profile becomes inactive. With one stored
     * profile of id 5, saving id 5 again also leaves it inactive. Saving id 7 instead marks both
     * profiles active. The flags on stored profiles are set before the copy is taken.
     */
    synchronized public void saveProfile(UserProfile userProfile) {
        // Profiles are only marked active when more than one distinct profile is stored
        if (profiles.size() == 0 || (profiles.size() == 1 && profiles.get(0).getUserId() == userProfile.getUserId())) userProfile.setActive(false);
        else {
            userProfile.setActive(true);
            for (UserProfile it : profiles) it.setActive(true);
        }
        // The local copy shadows the field until it is swapped in below; the reentrant lock lets
        // this nested synchronized call proceed.
        ArrayList<UserProfile> profiles = getProfiles();

        UserProfile toDelete = null;
        // If several stored profiles share the id, the last one wins and only that one is removed.
        for (UserProfile it : profiles) if (it.getUserId() == userProfile.getUserId()) toDelete = it;
        // The stored middle name overrides whatever the incoming profile carries.
        if (toDelete != null) userProfile.setMiddleName(toDelete.getMiddleName());

        // With no match, toDelete is null and remove leaves a list without null entries unchanged.
        profiles.remove(toDelete);
        // Appending moves a re-saved profile to the end of the list.
        profiles.add(userProfile);

        this.profiles = profiles;
        persistProfiles();
    }

    /**
     * Writes to storage only when a profile with the same user id was found; otherwise state is
     * untouched.
     */
    synchronized public void deleteProfile(UserProfile userProfile) {
        ArrayList<UserProfile> profiles = getProfiles();

        UserProfile toDelete = null;
        for (UserProfile it : profiles) if (it.getUserId() == userProfile.getUserId()) toDelete = it;
        if (toDelete != null) {
            profiles.remove(toDelete);
            this.profiles = profiles;
            persistProfiles();
        }
        System.out.println("deleteUserProfile() " + this.profiles.size());
    }

    synchronized public void deleteProfileByKey(String key) {
        ArrayList<UserProfile> profiles = getProfiles();

        UserProfile toDelete = null;
        // TextUtils.equals treats two nulls as equal, so a null key matches a profile whose token
        // is null.
        for (UserProfile it : profiles) if (TextUtils.equals(it.getTokens().getToken(), key)) toDelete = it;
        if (toDelete != null) {
            profiles.remove(toDelete);
            this.profiles = profiles;
            persistProfiles();
        }
        System.out.println("deleteUserProfile() " + this.profiles.size());
    }

    /**
     * An empty or missing preference yields an empty list. Otherwise the string is parsed as the
     * current format, and any exception falls back to parsing it as UserProfileOLD and copying
     * each field across.
     */
    private ArrayList<UserProfile> loadProfiles() {
        String serProfileStr = preferences.getString("userProfilesListStr", "");
        if (serProfileStr.equals("")) {
            return new ArrayList<>();
        } else {

            Type listType;

            try {
                listType = new TypeToken<ArrayList<UserProfile>>(){}.getType();
                return gson.fromJson(serProfileStr, listType);
            } catch (Exception e) {
                // Stored data is in the old profile format: convert it
                ArrayList<UserProfile> ups_new = new ArrayList<>();
                listType = new TypeToken<ArrayList<UserProfileOLD>>(){}.getType();
                ArrayList<UserProfileOLD> ups_old = gson.fromJson(serProfileStr, listType);
                for (UserProfileOLD it : ups_old) {
                    UserProfile up = new UserProfile();
                    up.setUserId(it.getUserId());
                    up.setFirstName(it.getFirstName());
                    up.setLastName(it.getLastName());
                    up.setLogin(it.getLogin());
                    up.setPhone(it.getPhone());
                    up.setConfirmationCode(it.getConfirmationCode());
                    up.setMiddleName(it.getMiddleName());
                    up.setTokens(it.getTokens());
                    up.setActive(it.isActive());
                    up.setRequestTimestamps(it.getRequestTimestamps());
                    ups_new.add(up);
                }
                return ups_new;
            }
        }
    }

    synchronized public void persistProfiles() {
        String serProfileStr = gson.toJson(profiles);
        // commit() writes synchronously on the calling thread, while this instance's lock is held.
        preferences.edit().putString("userProfilesListStr", serProfileStr).commit();
    }

}
