/*
 * Backs ListFilter with SharedPreferences. Each getter reads a key with a fallback default, and
 * each setter writes it with apply(). apply() updates memory at once and saves to disk later, so a
 * getter called right after a setter already sees the new value.
 */
package mobi.zalmerix.Smax.entity;

import android.content.SharedPreferences;

import mobi.zalmerix.Smax.App;

public class ListFilterByPreferences extends ListFilter {
    private SharedPreferences mPrefs;
    private String mSort;

    public ListFilterByPreferences(SharedPreferences prefs){
        super();

        mPrefs = prefs;
    }

    /**
     * A stored -1 is treated as unset and maps to 99, the same as a missing key.
     */
    public int getAgeMax() {
        int i = mPrefs.getInt("filter_age_max", 99);
        return i != -1 ? i : 99;
    }

    /**
     * A stored -1 maps to 17; getAgeMinForQuery then raises anything lower to 17.
     */
    public int getAgeMin() {
        int i = mPrefs.getInt("filter_age_min", 17);
        return i != -1 ? i : 17;
    }

    /**
     * The fallback argument is evaluated on every call, even when a gender is stored, so App.sUser
     * must be non-null whenever this runs.
     */
    public String getGender() {
        return mPrefs.getString("filter_gender_str", App.sUser.getLookingFor());
    }

    public void setMaxDistance(int distance){
        mPrefs.edit().putInt("filter_max_dist", distance).apply();
    }

    /**
     * The caller's current distance is returned when no distance has been stored.
     */
    public int getMaxDistance(int currentMaxDistance) {
        return mPrefs.getInt("filter_max_dist", currentMaxDistance);
    }

    /**
     * Stores the value unchecked; clamping happens only in the ListFilter query getters.
     */
    public void setAgeMax(int i) {
        mPrefs.edit().putInt("filter_age_max", i).apply();
    }

    public void setAgeMin(int i) {
        mPrefs.edit().putInt("filter_age_min", i).apply();
    }

    public void setGender(String gender) {
        mPrefs.edit().putString("filter_gender_str", gender).apply();
    }

    public void setHereFor(String hereFor) {
        mPrefs.edit().putString("filter_here_for", hereFor).apply();
    }

    /**
     * Defaults to an empty string, unlike getBackend and getSortBy, which default to null.
     */
    public String getHereFor() {
        return mPrefs.getString("filter_here_for", "");
    }

    public void setSortBy(String sortBy) {
        mPrefs.edit().putString("filter_sort_by", sortBy).apply();
    }

    public String getBackend() {
        return mPrefs.getString("filter_backend", null);
    }

    public void setBackend(String backend){
        mPrefs.edit().putString("filter_backend", backend).apply();
    }

    public String getSortBy() {
        return mPrefs.getString("filter_sort_by", null);
    }

    /**
     * Uses the key onlinev3 rather than a filter_ name; setOnline must write the same key for
     * reads to see it.
     */
    public boolean getOnline() {
        return mPrefs.getBoolean("onlinev3", false);
    }

    public void setOnline(boolean value){
        mPrefs.edit().putBoolean("onlinev3", value).apply();
    }

    public boolean getCertified() {
        return mPrefs.getBoolean("filter_certified", false);
    }

    public void setCertified(boolean certified){
        mPrefs.edit().putBoolean("filter_certified", certified).apply();
    }
}
