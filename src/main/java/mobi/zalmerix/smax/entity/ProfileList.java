/*
 * ArrayList of profiles with an index from profile id to list position for direct lookup by id.
 * add records each new entry's position. remove(String) and both sorts rebuild the whole index,
 * because they move entries.
 */
package mobi.zalmerix.Smax.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ProfileList extends ArrayList<ProfileBase> {

    private static final long serialVersionUID = -3328435951897324216L;

    public static final int TYPE_NEAR = 1;
    public static final int TYPE_EXPLORE = 4;

    /**
     * Kept in sync with the list by add, clear, remove(String), sortByDistance and sortByUsername.
     */
    private HashMap<String, Integer> mPositions = new HashMap<String, Integer>();

    @Override
    public boolean add(ProfileBase p) {

        boolean ok = super.add(p);

        // indexOf returns the position where the profile was found, which for a new profile is
        // normally size() - 1.
        int pos = indexOf(p);
        mPositions.put(p.getId(), pos);


        return ok;
    }

    @Override
    public void clear() {
        super.clear();
        mPositions.clear();
    }

    /**
     * Rebuilds the index through add; the profiles themselves are shared with the original, not
     * copied.
     */
    @Override
    public ProfileList clone() {
        ProfileList l = new ProfileList();
        for (ProfileBase p : this) {
            l.add(p);
        }
        return l;
    }

    public boolean contains(String userId) {
        return mPositions.containsKey(userId);
    }

    /**
     * Returns null for an unknown id instead of looking up a position.
     */
    public ProfileBase get(String id) {
        if (mPositions.get(id) == null) {
            return null;
        }
        return get(getPosition(id));
    }

    public int getPosition(String id) {
        return mPositions.get(id);
    }

    public void remove(String id) {
        super.remove(getPosition(id));

        // positions after the removed entry have shifted
        mPositions.clear();
        int i = 0;
        for (ProfileBase p : this) {
            mPositions.put(p.getId(), i);
            i++;
        }
    }

    /**
     * Nearest first. Collections.sort is stable, so profiles at equal distance keep their previous
     * order.
     */
    public void sortByDistance() {
        Collections.sort(this, new ProfileByDistance());

        mPositions.clear();
        int i = 0;
        for (ProfileBase p : this) {
            mPositions.put(p.getId(), i);
            i++;
        }
    }

    public void sortByUsername() {
        Collections.sort(this, new ProfileByUsername());

        mPositions.clear();
        int i = 0;
        for (ProfileBase p : this) {
            mPositions.put(p.getId(), i);
            i++;
        }
    }

    public class ProfileByDistance implements Comparator<ProfileBase> {

        @Override
        public int compare(ProfileBase p1, ProfileBase p2) {
            if (p1.getDistance() > p2.getDistance()) {
                return 1;
            } else if (p1.getDistance() < p2.getDistance()) {
                return -1;
            }
            return 0;
        }

    }

    /**
     * Orders usernames alphabetically, ignoring case.
     */
    public class ProfileByUsername implements Comparator<ProfileBase> {

        @Override
        public int compare(ProfileBase p1, ProfileBase p2) {
            return p1.getUsername().compareToIgnoreCase(p2.getUsername());
        }

    }


}
