/*
 * Plain data holder for one user's profile and search settings, filled either through the full
 * constructor or through the no-arg constructor plus setters. StorageBox.getUsersData builds one
 * from locally stored values. Getters return the stored references as they are, so the blocked
 * list handed out is the same list object that was set.
 */
package com.zenvovan.utillss;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class User {

    private String userParseObjectId;
    private String userName;
    /**
     * When built by StorageBox this is a marker, "photo" if the Parse user had a photo field and
     * empty otherwise.
     */
    private String userImage;
    /**
     * StorageBox.getUsersData does not fill this, so it stays null there unless set separately.
     */
    private LatLng userLocation;
    private String userFullname;
    private String userEmail;
    private String userGender;
    private String userInterests; // likes
    private String userEthicity;
    private String userFigure; //body shape
    private String userScreenUserName;
    /**
     * Age in whole years as text, as computed by StorageBox.masterGetAge; "20" when the birth date
     * was missing.
     */
    private String userAge;
    private int userHeight;
    /**
     * Search age limits; nothing in this class ensures the lower one is not above the higher one.
     */
    private int userLowerAgeRange;
    private int userHigherAgeRange;
    private int userProfileViews;

    private boolean userPrivateProfileView;
    private boolean userVisibleToOthers;
    /**
     * StorageBox fills this from the user_only_search_opposite_gender setting.
     */
    private boolean userOnlySearchSameGender;
    private boolean userIsSmoker;
    /**
     * Ids of blocked users; null after the no-arg constructor until a setter or the full
     * constructor supplies a list.
     */
    private List<String> userBlocked;

    /**
     * Leaves object fields null, ints 0 and booleans false until setters run.
     */
    public User() {

    }

    /**
     * Copies each argument straight into the field of the same name, with no checks and no copy of
     * the list.
     */
    public User(String userParseObjectId,
                String userName,
                String userImage,
                LatLng userLocation,
                String userFullname,
                String userEmail,
                String userGender,
                String userInterests,
                String userEthicity,
                String userFigure,
                String userScreenUserName,
                String userAge,
                int userHeight,
                int userLowerAgeRange,
                int userHigherAgeRange,
                int userProfileViews,
                boolean userPrivateProfileView,
                boolean userVisibleToOthers,
                boolean userOnlySearchSameGender,
                boolean userIsSmoker,
                List<String> userBlocked) {

        this.userParseObjectId = userParseObjectId;
        this.userName = userName;
        this.userImage = userImage;
        this.userLocation = userLocation;
        this.userFullname = userFullname;
        this.userEmail = userEmail;
        this.userGender = userGender;
        this.userInterests = userInterests;
        this.userEthicity = userEthicity;
        this.userFigure = userFigure;
        this.userScreenUserName = userScreenUserName;
        this.userAge = userAge;
        this.userHeight = userHeight;
        this.userLowerAgeRange = userLowerAgeRange;
        this.userHigherAgeRange = userHigherAgeRange;
        this.userProfileViews = userProfileViews;
        this.userPrivateProfileView = userPrivateProfileView;
        this.userVisibleToOthers = userVisibleToOthers;
        this.userOnlySearchSameGender = userOnlySearchSameGender;
        this.userIsSmoker = userIsSmoker;
        this.userBlocked = userBlocked;

    }

    public String getUserParseObjectId() {
        return userParseObjectId;
    }

    public void setUserParseObjectId(String userParseObjectId) {
        this.userParseObjectId = userParseObjectId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public LatLng getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(LatLng userLocation) {
        this.userLocation = userLocation;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserInterests() {
        return userInterests;
    }

    public void setUserInterests(String userInterests) {
        this.userInterests = userInterests;
    }

    public String getUserEthicity() {
        return userEthicity;
    }

    public void setUserEthicity(String userEthicity) {
        this.userEthicity = userEthicity;
    }

    public String getUserFigure() {
        return userFigure;
    }

    public void setUserFigure(String userFigure) {
        this.userFigure = userFigure;
    }

    public String getUserScreenUserName() {
        return userScreenUserName;
    }

    public void setUserScreenUserName(String userScreenUserName) {
        this.userScreenUserName = userScreenUserName;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public int getUserHeight() {
        return userHeight;
    }

    public void setUserHeight(int userHeight) {
        this.userHeight = userHeight;
    }

    public int getUserLowerAgeRange() {
        return userLowerAgeRange;
    }

    public void setUserLowerAgeRange(int userLowerAgeRange) {
        this.userLowerAgeRange = userLowerAgeRange;
    }

    public int getUserHigherAgeRange() {
        return userHigherAgeRange;
    }

    public void setUserHigherAgeRange(int userHigherAgeRange) {
        this.userHigherAgeRange = userHigherAgeRange;
    }

    public int getUserProfileViews() {
        return userProfileViews;
    }

    public void setUserProfileViews(int userProfileViews) {
        this.userProfileViews = userProfileViews;
    }

    public boolean isUserPrivateProfileView() {
        return userPrivateProfileView;
    }

    public void setUserPrivateProfileView(boolean userPrivateProfileView) {
        this.userPrivateProfileView = userPrivateProfileView;
    }

    public boolean isUserVisibleToOthers() {
        return userVisibleToOthers;
    }

    public void setUserVisibleToOthers(boolean userVisibleToOthers) {
        this.userVisibleToOthers = userVisibleToOthers;
    }

    public boolean isUserOnlySearchSameGender() {
        return userOnlySearchSameGender;
    }

    public void setUserOnlySearchSameGender(boolean userOnlySearchSameGender) {
        this.userOnlySearchSameGender = userOnlySearchSameGender;
    }

    public boolean isUserIsSmoker() {
        return userIsSmoker;
    }

    public void setUserIsSmoker(boolean userIsSmoker) {
        this.userIsSmoker = userIsSmoker;
    }

    public List<String> getUserBlocked() {
        return userBlocked;
    }

    /**
     * Keeps the given list reference, so later changes made by the caller show through
     * getUserBlocked.
     */
    public void setUserBlocked(List<String> userBlocked) {
        this.userBlocked = userBlocked;
    }
}
