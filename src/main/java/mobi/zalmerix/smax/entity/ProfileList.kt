/*
 * Lets callers find a profile by id through the positions map instead of scanning the list, and
 * also supports sorting by distance or by name. add writes a single map entry for the new element.
 * The two sort methods and remove(id) change where elements sit, so each of them refills the whole
 * map afterwards. clone builds a new list that holds the same profile references, and its map is
 * filled as each profile is added.
 */
package mobi.zalmerix.smax.entity

import java.util.Collections
import java.util.Comparator
import java.util.HashMap

/**
 * ArrayList of profiles with an id-to-index map for lookup by id; the map is rebuilt by the
 * sort methods and by remove(id).
 */
class ProfileList : ArrayList<ProfileBase>() {

    // Maps a profile id to its index in the list
    private val positions: HashMap<String, Int>


    override val size: Int
        get() = super.size

    init {
        positions = HashMap()
    }

    override fun clear() {
        super.clear()
        positions.clear()
    }

    /**
     * Returns null for an unknown id, where getPosition would throw.
     */
    operator fun get(id: String): ProfileBase? {
        return if (positions[id] == null)
            null
        else
            this[getPosition(id)]

    }

    /**
     * Throws a NullPointerException when the id is not mapped, so check contains(id) first.
     */
    fun getPosition(id: String): Int {
        return positions[id]!!.toInt()
    }

    override fun removeAt(i: Int): ProfileBase {
        val p = super.removeAt(i)

        return p
    }

    fun sortByDistance() {
        Collections.sort(this, ProfileByDistance())
        positions.clear()

        // Indexes are handed out 0 to size-1 in the new sorted order.
        var i = 0
        for (p in this) {
            positions[p.id] = i++
        }

    }

    fun sortByUsername() {
        Collections.sort(this, ProfileByUsername())
        positions.clear()

        var i = 0
        for (p in this) {
            positions[p.id] = i++
        }
    }

    override fun add(profile: ProfileBase): Boolean {
        val ret = super.add(profile)
        // indexOf finds the first equal element, so if the profile is already in the list the map
        // keeps that earlier index rather than the new last one.
        val position = this.indexOf(profile)

        // When two profiles share an id, the one added last owns the entry.
        positions[profile.id] = position

        return ret
    }

    override fun clone(): ProfileList {
        val ret = ProfileList()

        // Adding through add fills the copy's map. The copy shares the same profile objects as
        // this list.
        for (p in this) {
            ret.add(p)
        }

        return ret
    }

    override fun contains(p: ProfileBase): Boolean {
        return super.contains(p)
    }

    override fun indexOf(p: ProfileBase): Int {
        return super.indexOf(p)
    }

    override fun lastIndexOf(p: ProfileBase): Int {
        return super.lastIndexOf(p)
    }

    fun contains(id: String): Boolean {
        return positions.containsKey(id)
    }

    override fun remove(p: ProfileBase): Boolean {
        return super.remove(p)
    }

    /**
     * Throws for an unknown id; the map is rebuilt after the removal.
     */
    fun remove(id: String) {
        // Removing shifts every later element down by one, so with three items, removing index 1
        // moves the old index 2 to index 1, which is why the map is rebuilt.
        super.removeAt(getPosition(id))
        positions.clear()

        var i = 0
        for (p in this) {
            positions[p.id] = i++
        }
    }


    internal inner class ProfileByDistance : Comparator<ProfileBase> {

        override fun compare(p1: ProfileBase, p2: ProfileBase): Int {
            // Orders profiles by ascending distance and returns 0 for equal distances, so
            // Collections.sort, which is stable, keeps ties in their earlier order.
            return if (p1.distance > p2.distance) {
                1
            } else if (p1.distance < p2.distance) {
                -1
            } else {
                0
            }
        }

    }

    internal inner class ProfileByUsername : Comparator<ProfileBase> {

        override fun compare(p1: ProfileBase, p2: ProfileBase): Int {
            // Compares without regard to case, so "bob" sorts before "Carl".
            return p1.username.compareTo(p2.username, ignoreCase = true)
        }

    }


    companion object {

        private const val serialVersionUID = -3328435951897324216L
        const val TYPE_NEAR = 1
        const val TYPE_EXPLORE = 4
    }

}
