package mobi.zalmerix.smax.ui.visits

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.VisitsActivityBinding
import com.squareup.picasso.Picasso
import visits.VisitsAdapter
import visits.VisitsPresenter
import listeners.ScrollListener
import transformations.BlurTransformation
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Visitor
import mobi.zalmerix.smax.ui.BaseActivity2
import app.dialog.ConfirmDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class VisitsActivity : BaseActivity2(true, "visiteurs", "visiteurs", true) {

    companion object

    private lateinit var binding: VisitsActivityBinding

    private val viewModel: VisitsPresenter by viewModel()
    private lateinit var adapter: VisitsAdapter

    private lateinit var imgPreviewVisits: Array<ImageView>

    override fun onInitViews() {
    }

    override fun refreshContent() {
        super.refreshContent()
        // Requires a current profile; a null profile throws here.
        viewModel.loadVisits(App.profileSelf!!)
    }

    override fun onMessageReceived(from: String, messagId: String) {

    }

    /**
     * Create the view
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Create the binding using data binding
        binding = VisitsActivityBinding.inflate(layoutInflater)
        binding.presenter = viewModel
        // Needed so LiveData bound in the layout updates with this activity's lifecycle.
        binding.lifecycleOwner = this
        setContentView(binding.root)
        // Order here matches the preview slot order used in updatePreviews, so slot i shows
        // visitor i.
        imgPreviewVisits = arrayOf(binding.imgVisit1, binding.imgVisit2, binding.imgVisit3)
        // Set view values
        binding.visitsList.setHasFixedSize(true)
        binding.visitsList.j(ScrollListener(this))
        binding.refreshLayout.setColorSchemeResources(
            mobi.zalmerix.Smax.R.color.main_text_color,
            mobi.zalmerix.Smax.R.color.alt_background,
            mobi.zalmerix.Smax.R.color.main_text_color,
            mobi.zalmerix.Smax.R.color.alt_background
        )
        binding.refreshLayout.setOnRefreshListener(this::requestRefresh)
        viewModel.refreshing().observe(this, this::setRefreshing)
        binding.visitsList.layoutManager = LinearLayoutManager(this)
        // The adapter must exist before the visitors observer below, since setVisitsList uses it
        // as soon as data is emitted.
        adapter = VisitsAdapter(applicationContext, viewModel)
        binding.visitsList.adapter = adapter
        // Observers are registered after the views are ready; LiveData may deliver a current value
        // immediately on registration.
        viewModel.visitors().observe(this, this::setVisitsList)
        viewModel.visitsLoaded().observe(this, this::onVisitsLoaded)
        viewModel.validationErrors().observe(this, this::showValidationError)
        viewModel.errors().observe(this, this::showError)
        viewModel.intents().observe(this, this::launchIntent)
    }

    /**
     * Update the previews
     */
    private fun updatePreviews() {
        // Each of the three preview slots is filled in order from the first visitors; slots past
        // the end of the list are made INVISIBLE rather than GONE so the row keeps its layout.
        for (i in imgPreviewVisits.indices) {
            // Assumes visitors() already holds a list, which is only relied on after visitsLoaded
            // reports true.
            val visitors = viewModel.visitors().value!!
            if (i < visitors.size) {
                val visitor = visitors[i]
                if (visitor.avatar == null) {
                    // Visitors without an avatar get a generic drawable chosen by gender; any
                    // value other than "f" falls back to the male one.
                    val imgId = if (visitor.gender == "f") mobi.zalmerix.Smax.R.drawable.avatar_f else mobi.zalmerix.Smax.R.drawable.avatar_m
                    // The same blur radius is applied to placeholders and real thumbnails so all
                    // previews look alike.
                    Picasso.get().load(imgId).transform(BlurTransformation(applicationContext, 30)).into(imgPreviewVisits[i])
                }
                else {
                    Picasso.get().load(visitor.avatar!!.thumbUrl).transform(BlurTransformation(applicationContext, 30)).into(imgPreviewVisits[i])
                }
                imgPreviewVisits[i].visibility = View.VISIBLE
            }
            else {
                imgPreviewVisits[i].visibility = View.INVISIBLE
            }
        }
        // The more-indicator only shows when visitors exceed the three preview slots; with exactly
        // three or fewer it stays hidden.
        if (viewModel.visitors().value!!.size > imgPreviewVisits.size) {
            binding.actionImage.visibility = View.VISIBLE
        }
        else {
            binding.actionImage.visibility = View.INVISIBLE
        }
    }


    /**
     * Refresh the list
     */
    private fun requestRefresh() {
        viewModel.loadVisits(App.profileSelf!!)
    }

    /**
     * Called when the refresh animation state change
     * @param state Whether the animation plays or no
     */
    private fun setRefreshing(state: Boolean) {
        binding.refreshLayout.isRefreshing = state
    }

    /**
     * To call when the list data arrives
     * @param value The new visitors list
     */
    private fun setVisitsList(value: ArrayList<Visitor>) {
        adapter.setVisitors(value)
    }


    /**
     * Called when the loaded state of the visitors changes
     * @param loaded Whether the previews should be updated
     */
    private fun onVisitsLoaded(loaded: Boolean) {
        // A false value leaves the previews as they were.
        if (loaded) updatePreviews()
    }

    /**
     * Show an error about validation
     * @param message The error message
     */
    private fun showValidationError(message: String) {
        // Only the OK button is set, so the dialog acts as a plain notice.
        showFragment(ConfirmDialog.newInstance(
            message,
            getString(mobi.zalmerix.Smax.R.string.ok),
            "",
            null,
            null,
            "",
            null,
            true
        ), "validation_error")
    }

    /**
     * Show the given exception
     * @param error Thrown exception
     */
    private fun showError(error: Exception) {
        handleError(error)
    }

    /**
     * To call to start another activity
     * @param intent The intent to start with
     */
    private fun launchIntent(intent: Intent) {
        startActivity(intent)
    }
}
