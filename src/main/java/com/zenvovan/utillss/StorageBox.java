/*
 * Keeps a local copy of the signed-in Parse user's profile and settings in TinyDB under the key
 * constants below, and keeps that copy in step with the server. storeLoginData copies the server
 * user into local storage at login. getUsersData rebuilds a User from those same keys, and
 * removeUser blanks the identity fields. Each setter writes the local value first and then queues
 * the same change on the current ParseUser, and for some settings on the ParseInstallation, with
 * saveEventually. Screens reading local storage therefore see the new value at once while the
 * upload waits for connectivity.
 */
package com.zenvovan.utillss;

import android.content.Context;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds no instance state: every method opens its own TinyDB from the Context it is given, so an
 * instance can be created wherever it is needed.
 */
public class StorageBox {

    /**
     * The same key names are used for local storage and, in most methods, for the Parse user
     * column, so a value written under one constant is read back under that constant on both
     * sides.
     */
    static final String USER_PARSE_ID = "user_parse_id";
    static final String USER_NAME = "user_name";
    /**
     * Locally this key holds only a marker, "photo" when the Parse user has a photo field and ""
     * when it does not, not image data.
     */
    static final String USER_IMAGE = "photo";
    static final String USER_FULLNAME = "user_fullname";
    static final String USER_EMAIL = "user_email";
    static final String USER_GENDER = "user_gender";
    static final String USER_LIKES = "user_likes";
    static final String USER_ETHICITY = "user_ethnicity";
    static final String USER_FIGURE = "user_figure";
    static final String USER_SCREEN_NAME = "username_screen";
    /**
     * The local value under this key is the age as a string computed by masterGetAge, while on the
     * Parse user the same key holds the birth Date.
     */
    static final String USER_DOB = "dob";
    static final String USER_HEIGHT = "user_height";
    static final String USER_LOWER_AGE = "user_lower_age_range";
    static final String USER_UPPER_AGE = "user_upper_age_range";
    static final String USER_PROFILE_VIEWS = "account_views";
    static final String USER_PRIVATE_VIEWING = "user_private_viewing";
    static final String USER_ONLY_SEARCH_OPPOSITE_GENDER = "user_only_search_opposite_gender";
    static final String USER_VISIBLE = "user_visible";
    static final String USER_BLOCKED = "blocked_users";
    static final String USER_SMOKER_STATUS = "user_smoker_status";
    /**
     * View distance and the first-login flag live only on the device; no method here sends them to
     * Parse.
     */
    static final String USER_VIEW_DISTANCE = "user_view_distance";
    static final String USER_FIRST_TIME_LOGIN = "user_first_login";

    /**
     * Needs a non-null user. It overwrites each stored field with the server value, and missing
     * Parse ints arrive as 0 and missing booleans as false through the ParseObject getters.
     */
    public void storeLoginData(Context c, ParseUser currentParseUser) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putString(USER_PARSE_ID, currentParseUser.getObjectId());
        tinydb.putString(USER_NAME, currentParseUser.getUsername());
        tinydb.putString(USER_EMAIL, currentParseUser.getEmail());
        tinydb.putString(USER_FULLNAME, currentParseUser.getString("user_fullname"));
        tinydb.putString(USER_GENDER, currentParseUser.getString("user_gender"));
        tinydb.putString(USER_ETHICITY, currentParseUser.getString(USER_ETHICITY));
        tinydb.putString(USER_FIGURE, currentParseUser.getString("user_figure"));
        tinydb.putString(USER_LIKES, currentParseUser.getString(USER_LIKES));
        tinydb.putInt(USER_HEIGHT, currentParseUser.getInt(USER_HEIGHT));
        // Stores the derived age, not the date. A missing birth date becomes "20", and a future
        // one makes masterGetAge throw IllegalArgumentException, which leaves every field after
        // this line unwritten.
        tinydb.putString(USER_DOB, String.valueOf(masterGetAge(currentParseUser.getDate(USER_DOB))));
        tinydb.putBoolean(USER_SMOKER_STATUS, currentParseUser.getBoolean(USER_SMOKER_STATUS));
        tinydb.putBoolean(USER_PRIVATE_VIEWING, currentParseUser.getBoolean(USER_PRIVATE_VIEWING));
        tinydb.putBoolean(USER_ONLY_SEARCH_OPPOSITE_GENDER, currentParseUser.getBoolean(USER_ONLY_SEARCH_OPPOSITE_GENDER));
        tinydb.putBoolean(USER_VISIBLE, currentParseUser.getBoolean(USER_VISIBLE));
        tinydb.putInt(USER_LOWER_AGE, currentParseUser.getInt(USER_LOWER_AGE));
        tinydb.putInt(USER_UPPER_AGE, currentParseUser.getInt(USER_UPPER_AGE));
        tinydb.putString("username_screen", currentParseUser.getString("username_screen"));
        tinydb.putInt(USER_PROFILE_VIEWS, currentParseUser.getInt(USER_PROFILE_VIEWS));

        // When the server list is null, the local blocked list is cleared, so a previous user's
        // list is not kept.
        List<String> blocked = currentParseUser.getList(USER_BLOCKED);
        if (blocked != null) {
            tinydb.putList(USER_BLOCKED, (ArrayList<String>) blocked);
        } else {
            tinydb.putList(USER_BLOCKED, new ArrayList<String>());
        }

        // Only the presence of the photo field is recorded; getUsersData later passes this marker
        // to User.setUserImage.
        if (currentParseUser.containsKey("photo")) {
            tinydb.putString("photo", "photo");

        } else {
            tinydb.putString("photo", "");
        }
    }

    /**
     * Returns whole years between dob and the device's current date in its default time zone, or
     * 20 when dob is null.
     */
    public int masterGetAge(Date dob) {
        int age;
        if (dob != null) {
            Calendar today = Calendar.getInstance();
            Calendar birthDate = Calendar.getInstance();

// setting birthDate
            birthDate.setTime(dob);

            if (birthDate.after(today)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }

            // Starts from the plain difference in years, then lowers it by one when the birthday
            // is judged not yet reached this year.
            age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

// If birth day of year is more than 3 days past today's, or birth month is later, then decrement age one year
            if ((birthDate.get(Calendar.DAY_OF_YEAR) - today
                    .get(Calendar.DAY_OF_YEAR) > 3)
                    || (birthDate.get(Calendar.MONTH) > today
                    .get(Calendar.MONTH))) {
                age--;

// If birth date and todays date are of same month and birth day of month is greater than todays day of month then decrement age
            } else if ((birthDate.get(Calendar.MONTH) == today
                    .get(Calendar.MONTH))
                    && (birthDate.get(Calendar.DAY_OF_MONTH) > today
                    .get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        } else {
            age = 20;
        }


        return age;
    }

    /**
     * Writes null to the text fields and 0 to height and profile views. The flags, age limits,
     * stored age, photo marker, blocked list, view distance and first-login value keep whatever
     * was stored.
     */
    public void removeUser(Context c) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putString(USER_PARSE_ID, null);
        tinydb.putString(USER_NAME, null);
        tinydb.putString(USER_EMAIL, null);
        tinydb.putString(USER_FULLNAME, null);
        tinydb.putString(USER_GENDER, null);
        tinydb.putString(USER_ETHICITY, null);
        tinydb.putString(USER_FIGURE, null);
        tinydb.putString(USER_LIKES, null);
        tinydb.putString(USER_SCREEN_NAME, null);
        tinydb.putInt(USER_HEIGHT, 0);
        tinydb.putInt(USER_PROFILE_VIEWS, 0);
    }

    /**
     * Reads the stored profile keys into a new User without contacting Parse, so the result
     * reflects the last storeLoginData or setter call; the location field is left unset.
     */
    public User getUsersData(Context c) {
        User objectToReturn = new User();
        TinyDB tinydb = new TinyDB(c);
        objectToReturn.setUserName(tinydb.getString(USER_NAME));
        objectToReturn.setUserParseObjectId(tinydb.getString(USER_PARSE_ID));
        objectToReturn.setUserEmail(tinydb.getString(USER_EMAIL));
        objectToReturn.setUserEthicity(tinydb.getString(USER_ETHICITY));
        objectToReturn.setUserFigure(tinydb.getString(USER_FIGURE));
        objectToReturn.setUserGender(tinydb.getString(USER_GENDER));
        objectToReturn.setUserHeight(tinydb.getInt(USER_HEIGHT));
        objectToReturn.setUserInterests(tinydb.getString(USER_LIKES));
        objectToReturn.setUserIsSmoker(tinydb.getBoolean(USER_SMOKER_STATUS));
        // The opposite-gender setting is passed to setUserOnlySearchSameGender, so that User field
        // carries this stored flag.
        objectToReturn.setUserOnlySearchSameGender(tinydb.getBoolean(USER_ONLY_SEARCH_OPPOSITE_GENDER));
        objectToReturn.setUserPrivateProfileView(tinydb.getBoolean(USER_PRIVATE_VIEWING));
        objectToReturn.setUserLowerAgeRange(tinydb.getInt(USER_LOWER_AGE));
        objectToReturn.setUserHigherAgeRange(tinydb.getInt(USER_UPPER_AGE));
        objectToReturn.setUserVisibleToOthers(tinydb.getBoolean(USER_VISIBLE));
        objectToReturn.setUserScreenUserName(tinydb.getString(USER_SCREEN_NAME));
        objectToReturn.setUserProfileViews(tinydb.getInt(USER_PROFILE_VIEWS));
        objectToReturn.setUserBlocked(tinydb.getList(USER_BLOCKED));
        objectToReturn.setUserAge(tinydb.getString(USER_DOB));
        objectToReturn.setUserImage(tinydb.getString(USER_IMAGE));

        return objectToReturn;
    }

    /**
     * Appends to the stored list and then puts the whole list on the Parse user, replacing the
     * server copy with the local one. No duplicate check is made, so an id can appear twice. Needs
     * a logged-in user.
     */
    public void addUserToBlockedList(String userId, Context c) {

        TinyDB tinydb = new TinyDB(c);
        List<String> blocked = tinydb.getList(USER_BLOCKED);

        blocked.add(userId);
        tinydb.putList(USER_BLOCKED, (ArrayList<String>) blocked);

        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_BLOCKED, blocked);
        parseuser.saveEventually();
    }

    /**
     * Shared setter pattern: local write first, then the current ParseUser is updated and queued
     * with saveEventually, which keeps the change and retries when the network returns.
     * getCurrentUser returns null when no one is logged in, so these setters need a session.
     */
    public void setSmokerStatus(Context c, Boolean smoker) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putBoolean(USER_SMOKER_STATUS, smoker);
        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_SMOKER_STATUS, smoker);
        parseuser.saveEventually();
    }

    public void setVisibilityStatus(Context c, boolean value) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putBoolean(USER_VISIBLE, value);

        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_VISIBLE, value);
        parseuser.saveEventually();

        // The visibility flag is also written to this device's ParseInstallation, under a
        // different key name than the one used on the user.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user_discovereble", value);
        installation.saveEventually();
    }

    public void setPrivateBrowsing(Context c, boolean value) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putBoolean(USER_PRIVATE_VIEWING, value);
        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_PRIVATE_VIEWING, value);
        parseuser.saveEventually();
    }

    public void setOnlySearchOppositeGender(Context c, boolean value) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putBoolean(USER_ONLY_SEARCH_OPPOSITE_GENDER, value);

        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_ONLY_SEARCH_OPPOSITE_GENDER, value);
        parseuser.saveEventually();

        // Mirrored onto the installation under the same key as on the user.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put(USER_ONLY_SEARCH_OPPOSITE_GENDER, value);
        installation.saveEventually();
    }

    public void setLikes(Context c, String likes) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putString(USER_LIKES, likes);

        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_LIKES, likes);
        parseuser.saveEventually();
    }

    /**
     * Both limits are stored, sent to the user and sent to the installation exactly as given, with
     * no check on their order or range.
     */
    public void setAgeRange(Context c, int lowerlimit, int upperlimit) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putInt(USER_LOWER_AGE, lowerlimit);
        tinydb.putInt(USER_UPPER_AGE, upperlimit);

        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_LOWER_AGE, lowerlimit);
        parseuser.put(USER_UPPER_AGE, upperlimit);
        parseuser.saveEventually();

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put(USER_LOWER_AGE, lowerlimit);
        installation.put(USER_UPPER_AGE, upperlimit);
        installation.saveEventually();
    }

    public void setUserEthnic(Context c, String ethnic) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putString(USER_ETHICITY, ethnic);

        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_ETHICITY, ethnic);
        parseuser.saveEventually();
    }

    public void setUserFigure(Context c, String figure) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putString(USER_FIGURE, figure);

        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_FIGURE, figure);
        parseuser.saveEventually();
    }

    public void setUserHeight(Context c, int height) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putInt(USER_HEIGHT, height);

        ParseUser parseuser = ParseUser.getCurrentUser();
        parseuser.put(USER_HEIGHT, height);
        parseuser.saveEventually();
    }

    /**
     * Reads only the local copy; Parse is not contacted.
     */
    public boolean isPrivateViewing(Context c) {
        TinyDB tinydb = new TinyDB(c);
        return tinydb.getBoolean(USER_PRIVATE_VIEWING);
    }

    public void setUserViewDistance(int milesDistance, Context c) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putInt(USER_VIEW_DISTANCE, milesDistance);
    }

    public int getUserViewDistance(Context c) {
        TinyDB tinydb = new TinyDB(c);
        int distanceToReturn = tinydb.getInt(USER_VIEW_DISTANCE);

        // A stored 0 is treated as unset and replaced with 500, so 0 can never come back as a real
        // distance.
        if (distanceToReturn == 0) {
            distanceToReturn = 500;
        }
        return distanceToReturn;

    }

    /**
     * Local only; returns whatever setFirstTimeLogin last wrote.
     */
    public boolean getUserFirstTimeLogin(Context c) {
        TinyDB tinydb = new TinyDB(c);
        return tinydb.getBoolean(USER_FIRST_TIME_LOGIN);
    }

    public void setFirstTimeLogin(Context c, boolean value) {
        TinyDB tinydb = new TinyDB(c);
        tinydb.putBoolean(USER_FIRST_TIME_LOGIN, value);
    }

}
