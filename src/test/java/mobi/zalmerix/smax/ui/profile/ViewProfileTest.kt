/*
 * Tests the profile screen opened for another member. Anna is seeded on the server, optionally
 * with a description, a like or a private photo, and Paul opens her profile by id and pseudo. The
 * tests read the rendered texts and the server's visit and like records. They click the buttons
 * found through the ProfileFragment binding and check which screen each one starts and with what
 * profile id.
 */
package mobi.zalmerix.smax.ui.profile

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.databinding.ProfileFragmentBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.Device
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.seedAt
import mobi.zalmerix.smax.signInAt
import mobi.zalmerix.smax.somewhere
import mobi.zalmerix.smax.startedScreen
import mobi.zalmerix.smax.texts
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.matchalert.MatchAlertActivity
import mobi.zalmerix.smax.ui.reportabuse.ReportAbuseActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A profile is shown from the server, the visit is recorded, and its buttons act on it. */
class ViewProfileTest : HostTest() {

    /** The profile screen as a chat or the visits list opens it: by id and pseudo. */
    private fun open(id: String, pseudo: String): ProfileActivity {
        // The session must be loaded before the profile screen is created.
        openSession()
        // The two false flags are passed as a chat or the visits list would pass them.
        val intent = ProfileActivity.createIntent(app, id, pseudo, false, false)
        return Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
    }

    /** The chat, block and like buttons under the pictures (by their binding: they sit beside their words). */
    private fun button(screen: ProfileActivity, index: Int): View {
        // The binding is found from the top buttons container view, so it is the one that owns
        // these three views.
        val binding = DataBindingUtil.findBinding<ProfileFragmentBinding>(screen.findViewById(R.id.llTopButtonsContainer)!!)!!
        // Index 0 is chat, 1 is block and 2 is like, matching the order in this helper's
        // description.
        return listOf(binding.badgeImage, binding.editAvatarButton, binding.avatarImage)[index]
    }

    @Test
    fun aProfileIsShownItsVisitRecordedAndALikeReturnedIsAMatch() {
        val here = somewhere()
        val me = signInAt("Paul", "m", here)
        val anna = seedAt("Anna", "f", here, birth = "1990-02-01")
        // The description is set on Anna's server profile before the screen opens, so it arrives
        // with the first load.
        Device(anna).call("PUT", "", """{"description":"Hello there"}""".toRequestBody("application/json".toMediaType()))
        Device(anna).like(me)

        val screen = open(anna, "Anna")
        val root = screen.findViewById<View>(R.id.content)!!
        // The name is shown as "Anna, " with the age after it, and the description shown in « »
        // quotes.
        assertTrue(waitFor { texts(root).containsAll(listOf("Anna, ", "« Hello there »")) })
        // Paul must be Anna's only visitor, so opening the screen recorded exactly one visit.
        assertTrue(waitFor { Device(anna).visitors() == listOf(me) })

        // Anna already liked Paul, so his like makes a match and opens MatchAlertActivity for her.
        button(screen, 2).performClick()
        assertEquals(anna, startedScreen(screen, MatchAlertActivity::class.java)!!.getStringExtra("profile_id"))
        assertTrue(server.records("like").any { it["from"].asString == me && it["to"].asString == anna })
    }

    @Test
    fun privatePicturesAreAskedForInTheChatAndBlockingGoesThroughTheReport() {
        val here = somewhere()
        signInAt("Paul", "m", here)
        val anna = seedAt("Anna", "f", here)
        // The photo is uploaded with public set to 0, which makes it private; its 64-byte body is
        // enough for the server to store it.
        Device(anna).call("POST", "portfolio/photo", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("public", "0")
            .addFormDataPart("file", "p.jpg", ByteArray(64).toRequestBody("image/jpeg".toMediaType())).build())

        val screen = open(anna, "Anna")
        val pictures = screen.findViewById<ViewPager2>(R.id.picturesViewPager2)!!
        // the avatar, then the page that asks for the private pictures
        assertTrue(waitFor { pictures.adapter?.itemCount == 2 })
        pictures.setCurrentItem(1, false)
        var ask: View? = null
        assertTrue(waitFor {
            // ViewPager2 keeps its pages in an inner RecyclerView, the first child, so the button
            // is found through the page's view holder.
            ask = (pictures.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)?.itemView?.findViewById(R.id.btnAskForAccess)
            ask != null
        })
        ask!!.performClick()
        val chat = startedScreen(screen, ChatActivity::class.java)!!
        // The chat intent carries the profile as JSON, parsed here with the app's Gson to read its
        // id.
        assertEquals(anna, App.gson!!.fromJson(chat.getStringExtra("profile"), Profile::class.java).id)

        button(screen, 1).performClick()
        // Blocking starts ReportAbuseActivity for a result rather than blocking at once.
        val report = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ReportAbuseActivity::class.java.name, report.intent.component!!.className)
        assertEquals(anna, report.intent.getStringExtra("profile_id"))
    }
}
