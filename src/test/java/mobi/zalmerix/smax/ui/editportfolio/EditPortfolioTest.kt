/*
 * Drives the portfolio and avatar screens under Robolectric and checks the results through the API
 * for the signed-in id. Clicks and faked activity results stand in for the camera, gallery and
 * crop screens. A picture passes through two results in order: the capture or gallery result, then
 * the crop result that cropAnswers delivers. Server and list checks are wrapped in waitFor because
 * the upload and the rebinding of list slots finish after the click.
 */
package mobi.zalmerix.smax.ui.editportfolio

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AvatarModeratedActivityBinding
import app.databinding.EditPortfolioBinding
import app.databinding.EditPortfolioItemBinding
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import kotlinx.coroutines.runBlocking
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.entity.PortfolioItem
import mobi.zalmerix.smax.ui.capture.CaptureActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The portfolio screen lists, adds and deletes pictures and sets the avatar through the API. */
class EditPortfolioTest : HostTest() {

    private lateinit var id: String

    /**
     * Reads the portfolio for the current id, so id must already be set by openPortfolio or
     * signIn; the !! throws if the response has no body.
     */
    private fun serverItems() = runBlocking { apiOf(id).getPortfolioItems(id).body()!! }

    /**
     * Null when the session has no avatar, which the no-avatar test checks before any picture is
     * sent.
     */
    private fun serverAvatarUrl() = runBlocking { apiOf(id).getSession().body()!!.avatar?.url }

    /**
     * Sets id as a side effect, so serverItems and serverAvatarUrl work only after it has run;
     * withAvatar false leaves the profile without an avatar.
     */
    private fun openPortfolio(withAvatar: Boolean = true): EditPortfolioActivity {
        id = signIn("Alice", "f")
        if (withAvatar) giveAvatar(id)
        loadSession()
        return Robolectric.buildActivity(EditPortfolioActivity::class.java, Intent(app, EditPortfolioActivity::class.java)).setup().get()
    }

    private fun slot(list: RecyclerView, position: Int): EditPortfolioItemBinding {
        // The wait's result is not checked here; if the holder never appears, the !! below throws
        // instead.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(position)!!.itemView)!!
    }

    /** The crop screen the app starts answers with the cropped picture. */
    private fun cropAnswers(activity: Activity) {
        // The crop screen must be the next activity started for a result, so this is called right
        // after the capture or gallery result is delivered.
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        val cropped = Uri.fromFile(pictureFile())
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
            Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, CropImage.ActivityResult(cropped, cropped, null, floatArrayOf(), Rect(), 0, Rect(), 1)))
    }

    @Test
    fun aPictureTakenIsAddedToThePublicPortfolioAndDeleted() {
        val activity = openPortfolio()
        val publicList = bindingOf<EditPortfolioBinding>(activity).publicPicturesRecyclerView
        // In the public list, slot 0 holds the profile image and slot 1 the add and delete icons
        // of the first public picture.
        slot(publicList, 1).addIcon.performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, capture.intent.component!!.className)
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pictureFile())))
        cropAnswers(activity)

        // The upload reaches the server after the crop result, so the count is waited for before
        // the item is read.
        assertTrue(waitFor { serverItems().size == 1 })
        val item = serverItems()[0]
        assertTrue(item.isPublic)
        // Slot 1 is rebound once the list refreshes; its id matching the server's shows the list
        // now holds the new item.
        assertTrue(waitFor { slot(publicList, 1).item?.id == item.id })

        slot(publicList, 1).deleteIcon.performClick()
        (shownDialog(activity, "confirm_delete") as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting needs both the delete icon and the positive button of confirm_delete; the
        // server empties first, then slot 1 loses its item.
        assertTrue(waitFor { serverItems().isEmpty() })
        assertTrue(waitFor { slot(publicList, 1).item == null })
    }

    @Test
    fun deletingTheAvatarPutsTheLastPublicPhotoInItsPlace() {
        id = signIn("Alice", "f")
        giveAvatar(id)
        // The photo is added through the API before the screen opens, so the list loads it on
        // start and no capture is needed.
        val photo = runBlocking {
            apiOf(id).addPortfolioPhoto(id, pictureFile().asRequestBody("image/jpeg".toMediaType()), "1".toRequestBody("text/plain".toMediaType())).body()!!
        }
        loadSession()
        val activity = Robolectric.buildActivity(EditPortfolioActivity::class.java, Intent(app, EditPortfolioActivity::class.java)).setup().get()
        val publicList = bindingOf<EditPortfolioBinding>(activity).publicPicturesRecyclerView
        assertTrue(waitFor { slot(publicList, 1).item?.id != null })

        slot(publicList, 0).profileImage.performClick()
        val choices = (shownDialog(activity, "picture_source") as AlertDialog).listView
        // Picks the last entry of the picture_source list; the confirm_delete dialog that follows
        // deletes the avatar.
        choices.performItemClick(null, choices.adapter.count - 1, 0)
        (shownDialog(activity, "confirm_delete") as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(waitFor { serverItems().isEmpty() })
        // Once the avatar is gone, the public photo leaves the portfolio and its URL becomes the
        // avatar's.
        assertEquals(photo.picture.urls.url, serverAvatarUrl())
    }

    @Test
    fun aProfileWithoutAvatarIsAskedForOneAndThePictureSentBecomesIt() {
        val portfolio = openPortfolio(withAvatar = false)
        // With no avatar, the portfolio starts the moderated avatar screen at once.
        val next = nextScreen(portfolio)!!
        assertEquals(AvatarModeratedActivity::class.java.name, next.component!!.className)
        assertNull(serverAvatarUrl())

        val activity = Robolectric.buildActivity(AvatarModeratedActivity::class.java, next).setup().get()
        bindingOf<AvatarModeratedActivityBinding>(activity).btnAddFromGallery.performClick()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pictureFile())))
        cropAnswers(activity)

        assertTrue(waitFor { serverAvatarUrl() != null })
        // The avatar screen finishes once the picture sent has become the avatar.
        assertTrue(waitFor { activity.isFinishing })
    }

    @Test
    fun aVideoNotReadyShowsTheBundledPlaceholder() {
        val pending = PortfolioItem().apply { type = "video"; status = "pending" }
        // Reading at least one byte through the content resolver shows the pending video's
        // thumbUrl resolves to a local resource.
        app.contentResolver.openInputStream(Uri.parse(pending.thumbUrl))!!.use { assertTrue(it.read() >= 0) }
    }
}
