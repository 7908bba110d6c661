// Stand-in for the ad SDK's targeting preferences (the SDK is not served): a plain holder; keyword, content url and ad-choice position are never set here.
package com.soltebex.util;

import android.location.Location;

public class MNGPreference {
    private int age = -1; // -1: unset
    private String language;
    private String keyword;
    private MNGGender gender;
    private Location location;
    private String contentUrl;
    private int adChoicePosition;

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getKeyword() { return keyword; }
    public MNGGender getGender() { return gender; }
    public void setGender(MNGGender gender) { this.gender = gender; }
    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }
    public String getContentUrl() { return contentUrl; }
    public int getAdChoicePosition() { return adChoicePosition; }
}
