/*
 * Models a user profile with JSON-mapped attributes, portfolio media lists, and static helpers for
 * labels and unit formatting. Nullable backing fields hold the raw JSON values, while the public
 * properties return defaults instead of null. setMedias resets the lists and counters, then passes
 * each item through addMedia, which sorts it into the public or private list and increments the
 * counter for its type; removePicture recounts from the lists instead. Both setMedias and
 * removePicture post an update event on the default EventBus after they change anything.
 */
package mobi.zalmerix.smax.entity

import org.greenrobot.eventbus.EventBus

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import app.safety.UnitUtils

import mobi.zalmerix.Smax.R

open class Profile : ProfileBase() {

    /**
     * The underscored fields stay null when the JSON lacks their key, and the matching properties
     * below substitute defaults.
     */
    @Expose
    @SerializedName(value = "description")
    private var _description: String? = null

    @Expose
    @SerializedName(value = "here_for")
    private var _hereFor: String? = null

    @Expose
    @SerializedName(value = "looking_for")
    private var _lookingFor: String? = null

    @Expose
    @SerializedName(value = "status")
    private var _status: String? = null

    @Expose
    @SerializedName(value = "weight")
    private var _weight: Int? = null

    @Expose
    @SerializedName(value = "height")
    private var _height: Int? = null

    /**
     * This field and language are only written out (deserialize = false), so parsing a response
     * never overwrites the locally set values.
     */
    @Expose(deserialize = false)
    @SerializedName(value = "notification_token")
    var notificationToken: String? = null

    @Expose(deserialize = false)
    @SerializedName(value = "language")
    var language: String? = null

    @Expose
    @SerializedName(value = "wpush_id")
    var wonderpushId: String? = null

    /**
     * From here through the portfolio counts, the fields are read from JSON but never sent back
     * (serialize = false).
     */
    @Expose(serialize = false)
    @SerializedName(value = "age")
    open var age: Int = 0

    /**
     * There is no SerializedName here, so the JSON key is the field name itself; likeTs works the
     * same way.
     */
    @Expose(serialize = false)
    val matchTs: Long = 0

    @Expose(serialize = false)
    val likeTs: Long = 0

    @Expose(serialize = false)
    @SerializedName(value = "isNewMatch")
    val isNewMatch: Boolean = false

    /**
     * This can stay null after parsing; porfolioCounts creates it on demand, while addMedia and
     * removePicture dereference it directly, so the counters must exist before those calls, as
     * setMedias ensures.
     */
    @Expose(serialize = false)
    @SerializedName(value = "count_portfolio")
    var _porfolioCounts: PortfolioCounts? = null

    /**
     * This flag has no Expose annotation, so it is set only locally, either by
     * setAccessPrivatePictures or from Portfolio.isPrivateAllowed in setMedias.
     */
    private var accessPrivatePictures = false

    /**
     * addMedia calls this open method rather than reading the field, so an override changes which
     * private items are kept.
     */
    open fun accessPrivatePictures(): Boolean {
        return accessPrivatePictures
    }

    fun setAccessPrivatePictures(accessPrivatePictures: Boolean) {
        this.accessPrivatePictures = accessPrivatePictures
    }

    /**
     * JvmName makes the Java getter canAskForPrivatePictures() instead of
     * getCanAskForPrivatePictures().
     */
    @get:JvmName("canAskForPrivatePictures")
    var canAskForPrivatePictures = false

    /**
     * Portfolio media
     */
    var publicMedias: MutableList<PortfolioItem> = ArrayList()
    /**
     * This list only receives items that were added while private access was granted; see
     * addMedia.
     */
    var privateMedias: MutableList<PortfolioItem> = ArrayList()

    /**
     * Each getter below returns a non-null value, and each setter writes the backing field, so a
     * set value replaces the default until the next parse.
     */
    var hereFor: String
        get() = if (_hereFor == null) HERE_FOR_CHAT else _hereFor!!
        set(value) {
            this._hereFor = value
        }

    var lookingFor: String
        get() = if (_lookingFor == null) "a" else _lookingFor!!
        set(value) {
            this._lookingFor = value
        }

    var description: String
        get() = if (_description == null) "" else _description!!
        set(value) {
            this._description = value
        }

    var status: String
        get() = if (_status == null) STATUS_UNDEF else _status!!
        set(value) {
            this._status = value
        }

    /**
     * The value -1 marks an unset weight or height; for example, JSON without "weight" gives -1
     * here.
     */
    var weight: Int
        get() = if (_weight == null) -1 else _weight!!
        set(value) {
            this._weight = value
        }

    var height: Int
        get() = if (_height == null) -1 else _height!!
        set(value) {
            this._height = value
        }

    /**
     * On first access, an empty PortfolioCounts is stored when none came from JSON, so later
     * direct uses of _porfolioCounts see this same instance.
     */
    val porfolioCounts: PortfolioCounts
        get() {
            if (_porfolioCounts == null) {
                _porfolioCounts = PortfolioCounts()
            }
            return _porfolioCounts!!
        }

    /********************************************************************************************************
     * User's medias
     */

    /**
     * Add a media to the profile (add either to public or private medias)
     * @param p
     */
    fun addMedia(p: PortfolioItem) {
        // Public items are always kept. A non-public item is kept only when
        // accessPrivatePictures() is true; otherwise it is dropped and no counter changes.
        if (p.isPublic) {
            this.publicMedias.add(p)
            // Any type other than TYPE_VIDEO, null included, counts as a photo, matching how
            // removePicture recounts.
            if (p.type == PortfolioItem.TYPE_VIDEO) {
                _porfolioCounts!!.video.incrementPublic()
            } else {
                _porfolioCounts!!.photo.incrementPublic()
            }
        } else if (accessPrivatePictures()) {
            this.privateMedias.add(p)
            if (p.type == PortfolioItem.TYPE_VIDEO) {
                _porfolioCounts!!.video.incrementPrivate()
            } else {
                _porfolioCounts!!.photo.incrementPrivate()
            }
        }
    }

    /**
     * This builds a new list with public items first, then private ones, so callers can change it
     * without touching the profile lists.
     */
    fun getAllMedias(): List<PortfolioItem> {
        val allPortfolio = ArrayList<PortfolioItem>()
        allPortfolio.addAll(publicMedias)
        allPortfolio.addAll(privateMedias)
        return allPortfolio
    }

    fun getNbMediasTotal(includeAvatar: Boolean): Int {

        // The total sums the counters, not the list sizes, so it includes private counts from JSON
        // that setMedias leaves as they are without private access. For example, 3 public photos,
        // 2 private photos and an avatar with includeAvatar true give 6.
        var total = this.porfolioCounts!!.photo.`public` + this.porfolioCounts!!.photo.`private` + this.porfolioCounts!!.video.`public` + this.porfolioCounts!!.video.`private`

        // The avatar adds one only when it is requested and hasAvatar() is true.
        if (includeAvatar && hasAvatar()) {
            total++
        }
        return total
    }

    /**
     * Remove a medias from Portfolio. Could impact several items depending of the context

     * @param id Item's unique ID
     */
    fun removePicture(id: String) {

        // Public medias
        val itr = this.publicMedias.iterator()
        while (itr.hasNext()) {
            val p = itr.next()
            // Only the first public match by id is removed; any later duplicates remain.
            if (p.id == id) {
                itr.remove()
                break
            }
        }
        // Photo and video counters are recounted by type from the list after removal.
        this._porfolioCounts!!.photo.`public` = this.publicMedias.count { it.type != PortfolioItem.TYPE_VIDEO }
        this._porfolioCounts!!.video.`public` = this.publicMedias.count { it.type == PortfolioItem.TYPE_VIDEO }

        // Private Medias
        val itr2 = this.privateMedias.iterator()
        // The private list is searched even after a public match was removed, so an id present in
        // both lists leaves both.
        while (itr2.hasNext()) {
            val p = itr2.next()
            if (p.id == id) {
                itr2.remove()
                break
            }
        }
        // Unlike setMedias, this overwrites the private counters from the list regardless of
        // access; an empty private list sets both to 0, even if JSON had reported private items.
        this._porfolioCounts!!.photo.`private` = this.privateMedias.count { it.type != PortfolioItem.TYPE_VIDEO }
        this._porfolioCounts!!.video.`private` = this.privateMedias.count { it.type == PortfolioItem.TYPE_VIDEO }
        EventBus.getDefault().post(ProfileSelf.UpdatedEvent())
    }

    /**
     * removes all medias
     */
    fun resetAllMedias() {
        // Public medias
        this.publicMedias.clear()

        // Private
        this.privateMedias.clear()
    }

    /**
     * Set all medias from Portfolio (new medias will replace existing medias)
     * @param portfolio
     */
    fun setMedias(portfolio: Portfolio) {
        // The access flags are set first because addMedia consults accessPrivatePictures() for
        // each item in the loop below.
        setAccessPrivatePictures(portfolio.isPrivateAllowed)
        canAskForPrivatePictures = portfolio.canAskForPrivate()

        // Clear medias collections
        this.publicMedias.clear()
        // Going through porfolioCounts creates the counters if they are missing, which the
        // addMedia calls rely on.
        this.porfolioCounts!!.photo.`public` = 0
        this.porfolioCounts!!.video.`public` = 0
        this.privateMedias.clear()
        // Without private access, the private counters keep their earlier values, since addMedia
        // will add no private items to rebuild them.
        if (accessPrivatePictures) {
            this.porfolioCounts!!.photo.`private` = 0
            this.porfolioCounts!!.video.`private` = 0
        }

        // Populates media collection
        for (i in 0 until portfolio.medias!!.size) {
            addMedia(portfolio.medias!![i])
        }
        lastPortfolioUpdate = updatedTs
        // The event is posted only after every item has been added and lastPortfolioUpdate has
        // been copied from updatedTs.
        EventBus.getDefault().post(ProfileSelf.UpdatedEvent())
    }

    companion object {

        const val STATUS_UNDEF = "u"
        const val STATUS_SINGLE = "s"
        const val STATUS_OPEN = "o"
        const val STATUS_IN_RELATION = "r"

        const val HERE_FOR_CHAT = "chat"
        const val HERE_FOR_LOVE = "love"
        const val HERE_FOR_HOT = "hot"

        /**
         * Maps each stored hereFor code to its string resource id; LinkedHashMap keeps insertion
         * order for getHereForLabels.
         */
        val hereForLabels = LinkedHashMap<String, Int>()

        /**
         * Companion init blocks run in textual order alongside the property initializers, so each
         * map must be declared above the block that fills it.
         */
        init {
            // order defines list order
            hereForLabels[HERE_FOR_CHAT] = R.string.chat
            hereForLabels[HERE_FOR_LOVE] = R.string.love
            hereForLabels[HERE_FOR_HOT] = R.string.hot
        }

        val statusLabels = LinkedHashMap<String, Int>()

        init {
            // order defines list order
            statusLabels[STATUS_UNDEF] = R.string.do_not_show
            statusLabels[STATUS_SINGLE] = R.string.status_single
            statusLabels[STATUS_OPEN] = R.string.status_open
            statusLabels[STATUS_IN_RELATION] = R.string.status_in_relationship
        }

        /**
         * The codes come out in the same order as getStatusLabels, so index i of the label list
         * pairs with code i; for example, index 1 gives STATUS_SINGLE.
         */
        val statusValues: Array<out String>
            get() = statusLabels.keys.toTypedArray()

        /**
         * A null or unknown code gives an empty string instead of a resource lookup.
         */
        fun getHereForLabel(value: String?, c: Context): String {
            return if (value != null && hereForLabels[value] != null) {
                c.getString(hereForLabels[value]!!)
            } else ""
        }

        fun getStatusLabel(value: String, c: Context): String {
            return if (statusLabels[value] == null) {
                ""
            } else c.getString(statusLabels[value]!!)
        }

        /**
         * Labels follow the map's key order, so position i pairs with the i-th hereFor code.
         */
        fun getHereForLabels(c: Context): Array<String?> {
            var labels = arrayOfNulls<String>(hereForLabels.size)
            var i = 0
            for (labelId in hereForLabels.values) {
                labels[i++] = c.getString(labelId)
            }
            return labels
        }

        fun getStatusLabels(c: Context): Array<String?> {
            var labels = arrayOfNulls<String>(statusLabels.size)
            var i = 0
            for (labelId in statusLabels.values) {
                labels[i++] = c.getString(labelId)
            }
            return labels
        }


        /**
         * The unit system comes from UnitUtils reading the given preferences: imperial shows
         * pounds from kgToLbs, and anything else shows kilograms.
         */
        fun formatWeight(preferences: SharedPreferences?, kg: Int): String {
            return if (UnitUtils.getUnitSystem(preferences) == UnitUtils.Companion.IMPERIAL) {
                String.format("%d lbs", UnitUtils.kgToLbs(kg))
            } else String.format("%d kg", kg)
        }

        fun formatSize(preferences: SharedPreferences?, cm: Int): String {
            return if (UnitUtils.getUnitSystem(preferences) == UnitUtils.Companion.IMPERIAL) {
                // In metric, 175 cm gives 175 / 100 = 1 by integer division, then 175 % 100 = 75,
                // so the result is "1m75"; 5 cm gives "0m05".
                UnitUtils.centimetersToFootsAndInches(cm.toDouble())
            } else String.format("%dm%02d", Math.round((cm / 100).toFloat()), cm % 100)
        }

        fun formatDistance(preferences: SharedPreferences?, km: Double): String {
            return if (UnitUtils.getUnitSystem(preferences) == UnitUtils.Companion.IMPERIAL) {
                // The imperial branch always uses one decimal of miles, with no separate
                // small-distance form.
                String.format("%.1f miles", UnitUtils.kmToMiles(km))

            } else {
                // For example, 0.4 km gives "400 m", 3.27 km gives "3.3 km", and 12.6 km gives "13
                // km".
                if (km < 1) {
                    String.format("%d m", Math.round(km * 1000))
                } else if (km < 10) {
                    String.format("%.1f km", km)
                } else {
                    String.format("%.0f km", km)
                }
            }
        }
    }
}
