/*
 * Lets the current user manage profile pictures: an avatar, a public picture grid and a private
 * picture grid, all drawn from App.currentUser. Every redraw goes through refreshAvatar and
 * refreshPictureGrid, which rebuild the views from the user's lists and wire each picture view
 * back to this activity's click, long-click, touch and drag listeners. The field mode switches
 * between navigating and a delete mode that overlays delete buttons and allows drag-and-drop
 * reordering. New pictures go through a source choice, the camera or gallery, cropping and then an
 * upload task whose result arrives as an EventBus event on the main thread. Deletes and swaps call
 * the API service through Rx, update App.currentUser, and then leave delete mode, which triggers a
 * redraw.
 */
package mobi.zalmerix.Smax.activity;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.api.ApiClient;
import mobi.zalmerix.Smax.dialog.AppUtils;
import mobi.zalmerix.Smax.dialog.MessageDialog;
import mobi.zalmerix.Smax.dialog.ProgressDialogFragment;
import mobi.zalmerix.Smax.entity.ActionResult;
import mobi.zalmerix.Smax.entity.Portfolio;
import mobi.zalmerix.Smax.entity.PortfolioPicture;
import mobi.zalmerix.Smax.entity.ProfileSelf;
import mobi.zalmerix.Smax.tasks.AvatarUploadTask;
import mobi.zalmerix.Smax.tasks.PictureUploadTask;
import mobi.zalmerix.Smax.tasks.PicturesLoadTask;
import mobi.zalmerix.Smax.util.DisplayUtils;
import mobi.zalmerix.Smax.view.RatioImageView;
import mobi.zalmerix.Smax.view.SquareFrameLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditPicturesActivity extends BaseActivity2 implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener{

	/**
	 * In navigate mode, tapping a picture opens it full screen or starts adding one; in delete
	 * mode, each picture shows a delete overlay and can be dragged onto another picture.
	 */
	private static final int MODE_NAVIGATE = 1;
	private static final int MODE_DELETE = 2;

	private ImageView modeButton;
	private ImageView mainPicture;
	private ImageView firstPicture;
	private ImageView secondPicture;

	private LinearLayout privatePicturesLayout;
	private LinearLayout publicPicturesLayout;

	/**
	 * Created once in attachDragListener and shared by every picture view, so all drop targets
	 * read the same draggedView.
	 */
	private View.OnDragListener dragListener;
	private int mode = MODE_NAVIGATE;
	/**
	 * Set by onTouch when a drag starts; the drag listener ignores every event while it is still
	 * null.
	 */
	private View draggedView;

	private ProgressDialogFragment progressDialog;
	/**
	 * Selects the upload target in uploadPicture: 1 uploads an avatar, 2 a public picture and 3 a
	 * private picture; it is set before the picker opens and read after the crop returns.
	 */
	private int captureDestination;

	public EditPicturesActivity() {
		super(true, "mon_profil", "mes_photos", false);
	}

	@Override
	public void onDataChanged(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pictures_activity);

		// Without a loaded user, picture lists and counts, setup stops here, so none of the view
		// fields are assigned.
		if (App.currentUser == null ||
				App.currentUser.getPublicPictures() == null ||
				App.currentUser.getPorfolioCounts() == null) return;

		// Restores the upload target so that a crop result arriving after the activity was
		// recreated still goes to the right list.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("image_capture_destination"))
			captureDestination = savedInstanceState.getInt(
					"image_capture_destination"
			);

		mode = MODE_NAVIGATE;
		mainPicture = (ImageView) findViewById(R.id.imgPictureMain);
		firstPicture = (ImageView) findViewById(R.id.imgPicture1);
		secondPicture = (ImageView) findViewById(R.id.imgPicture2);
		publicPicturesLayout = (LinearLayout) findViewById(R.id.llPublicPictures);
		privatePicturesLayout = (LinearLayout) findViewById(R.id.llPrivatePictures);

		findViewById(R.id.btnAuthorizedPeople).setOnClickListener(this);
		findViewById(R.id.btnSmaxRules).setOnClickListener(this);

		refreshAvatar();

		modeButton = (ImageView) findViewById(R.id.btnMode);
		modeButton.setOnClickListener(this);
	}

	/**
	 * Redraws straight from App.currentUser when both lists hold at least as many pictures as the
	 * portfolio counts report; otherwise it starts PicturesLoadTask, whose result comes back
	 * through the PicturesLoadedEvent handler.
	 */
	@Override
	protected void refreshPictures() {
		super.refreshPictures();

		if (App.currentUser.getPublicPictures().size() 
				>= App.currentUser.getPorfolioCounts().getPhoto().getPublic()
				&& App.currentUser.getPrivatePictures().size()
				>= App.currentUser.getPorfolioCounts().getPhoto().getPrivate()){
			refreshPictureGrid();
		} else {
			new PicturesLoadTask(apiClient, taskContext, App.currentUser.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		savedState.putInt(
				"image_capture_destination", captureDestination
				);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PicturesLoadTask.PicturesLoadedEvent event){
		// Events for another user's pictures are ignored, so a load started elsewhere does not
		// overwrite this user's grid.
		if (!event.userId.equals(App.currentUser.getId())) return;
		if (event.success){
			App.currentUser.setPictures(event.portfolio);
			refreshPictureGrid();
		} else {
			showError(event.error);
		}
	}

	/**
	 * With an avatar, the main view gets a pseudo picture whose id is "avatar" and which is
	 * public, so the delete and drag code can treat it like a public picture and recognise it by
	 * that id. Without one, it shows the add icon; its clicks are still routed by view id to the
	 * imgPictureMain case in onClick.
	 */
	public void refreshAvatar() {
		if (App.currentUser.hasAvatar()) {
			mainPicture.setBackgroundColor(getResources().getColor(R.color.main_text_color));
			mainPicture.setTag(R.id.POSITION, "avatar");
			PortfolioPicture pp = new PortfolioPicture();
			pp.setId("avatar");
			pp.setPublic(true);
			mainPicture.setTag(R.id.PORTFOLIO_PICTURE, pp);
			mainPicture.setOnLongClickListener(this);
			attachDragListener(mainPicture);

			Picasso.with(getApplicationContext())
			.load(App.currentUser.getAvatar().getUrl()) 
			.into(mainPicture);

			if (mode == MODE_DELETE) {
				showDeleteButton(mainPicture);
			} else {
				// This touch listener only logs and returns false, so the view's normal click and
				// long-click handling still runs.
				mainPicture.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						App.log("mImgMain", "ontouch");
						return false;
					}
				});
				resetPictureView(mainPicture);
			}
		} else {
			mainPicture.setOnClickListener(this);
			mainPicture.setBackgroundColor(getResources().getColor(R.color.main_text_color));
			mainPicture.setScaleType(ImageView.ScaleType.CENTER);
			mainPicture.setImageResource(R.drawable.add);
			mainPicture.setTag(R.id.POSITION, "add");
		}
	}

	/**
	 * Rebuilds both grids. Public picture 0 goes into firstPicture and picture 1 into
	 * secondPicture; later ones go into rows of three cells. Example with five public pictures:
	 * two go into the fixed views, three fill one row, the add button opens a new row (4 cells),
	 * and two empty views pad that row to 6 cells.
	 */
	public void refreshPictureGrid() {
		// Both fixed views start as empty add slots, and secondPicture stays hidden unless the
		// user has at least two public pictures.
		firstPicture.setTag(R.id.POSITION, null);
		secondPicture.setTag(R.id.POSITION, null);
		
		firstPicture.setBackgroundColor(getResources().getColor(R.color.main_text_color));
		firstPicture.setScaleType(ImageView.ScaleType.CENTER);
		firstPicture.setImageResource(R.drawable.add);
		firstPicture.setTag(R.id.POSITION, "add");
		firstPicture.setOnClickListener(this);
		resetPictureView(firstPicture);

		secondPicture.setVisibility(View.INVISIBLE);
		
		LinearLayout.LayoutParams pictureParams =	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		pictureParams.weight = 1;
		// One LayoutParams object with weight 1 is shared by every grid cell, so the cells in a
		// row split its width equally.
		int margin = DisplayUtils.dpToPx(privatePicturesLayout.getContext(), 10);
		int marginBottom = DisplayUtils.dpToPx(privatePicturesLayout.getContext(), 10);
		int privateCells = 0;
		pictureParams.setMargins(0, 0, margin, marginBottom);
		publicPicturesLayout.removeAllViews();

		LinearLayout row = new LinearLayout(this);
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		publicPicturesLayout.addView(row);
		// position keeps counting from the public list into the private list, so every picture
		// gets a unique tag value across both grids.
		int position = 0;
		int publicCells = 0;
		for (PortfolioPicture pictureMiniature : App.currentUser.getPublicPictures()) {
			if (position == 0) {
				bindPicture(firstPicture, pictureMiniature, position);
				if (mode == MODE_DELETE) {
					showDeleteButton(firstPicture);
				} else {
					resetPictureView(firstPicture);
				}
			} else if (position == 1) {
				secondPicture.setVisibility(View.VISIBLE);
				bindPicture(secondPicture, pictureMiniature, position);
				if (mode == MODE_DELETE) {
					showDeleteButton(secondPicture);
				} else {
					resetPictureView(secondPicture);
				}
			} else {
				// A new row starts every third cell; publicCells counts only the cells created in
				// rows, not the two fixed views.
				if (publicCells % 3 == 0) {
					row = new LinearLayout(this);
					row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					publicPicturesLayout.addView(row);
				}
				addPictureCell(row, pictureParams, pictureMiniature, position);
				publicCells++;
			}
			position++;
		}

		// Add an "add" button while there is room for more pictures
		if (App.currentUser.getPublicPictures().size() < 8) {
			// The add button takes the first free slot: firstPicture when the list is empty,
			// secondPicture when the list holds one picture, and otherwise a new cell in the
			// current row.
			if (publicCells % 3 == 0) {
				row = new LinearLayout(this);
				row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				publicPicturesLayout.addView(row);
			}
			if (position == 0) {
				firstPicture.setBackgroundColor(getResources().getColor(R.color.main_text_color));
				firstPicture.setScaleType(ImageView.ScaleType.CENTER);
				firstPicture.setImageResource(R.drawable.add);
				firstPicture.setTag(R.id.POSITION, "add");
				firstPicture.setOnClickListener(this);
				resetPictureView(firstPicture);
			} else if (position == 1) {
				secondPicture.setBackgroundColor(getResources().getColor(R.color.main_text_color));
				secondPicture.setScaleType(ImageView.ScaleType.CENTER);
				secondPicture.setImageResource(R.drawable.add);
				secondPicture.setTag(R.id.POSITION, "add");
				secondPicture.setOnClickListener(this);
				secondPicture.setVisibility(View.VISIBLE);
				resetPictureView(secondPicture);
			} else {
				RatioImageView addButton = new RatioImageView(privatePicturesLayout.getContext(), 1);
				addButton.setBackgroundColor(getResources().getColor(R.color.main_text_color));
				addButton.setScaleType(ImageView.ScaleType.CENTER);
				addButton.setLayoutParams(pictureParams);
				addButton.setImageResource(R.drawable.add);
				addButton.setTag(R.id.POSITION, "add");
				addButton.setOnClickListener(this);
				row.addView(addButton);
			}
			publicCells++;
		}

		// Fill the rest of the row with empty cells
		while (publicCells % 3 != 0) {
			row.addView(new View(row.getContext()), pictureParams);
			publicCells++;
		}

		privatePicturesLayout.removeAllViews();
		row = new LinearLayout(this);
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		privatePicturesLayout.addView(row);
		for (PortfolioPicture pictureMiniature : App.currentUser.getPrivatePictures()) {
			// Private rows hold four cells. Example: two private pictures fill cells 1 and 2, the
			// "add_private" button takes cell 3, and one blank view pads the row to 4.
			if (privateCells % 4 == 0) {
				row = new LinearLayout(this);
				row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				privatePicturesLayout.addView(row);
			} 
			addPictureCell(row, pictureParams, pictureMiniature, position);
			position++;
			privateCells++;
		}

		// Add an "add" button while there is room for more pictures
		if (App.currentUser.getPrivatePictures().size() < 8) {
			if (privateCells % 4 == 0) {
				row = new LinearLayout(this);
				row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				privatePicturesLayout.addView(row);
			}
			RatioImageView addButton = new RatioImageView(privatePicturesLayout.getContext(), 1);
			addButton.setBackgroundColor(getResources().getColor(R.color.main_text_color));
			addButton.setScaleType(ImageView.ScaleType.CENTER);
			addButton.setLayoutParams(pictureParams);
			addButton.setImageResource(R.drawable.add);
			// This tag makes onClick upload to the private list (destination 3) and skip the
			// first-time warning.
			addButton.setTag(R.id.POSITION, "add_private");
			addButton.setOnClickListener(this);
			row.addView(addButton);
			privateCells++;
		}

		// Fill the rest of the row with empty cells
		while (privateCells % 4 != 0) {
			row.addView(new View(row.getContext()), pictureParams);
			privateCells++;
		}

		// Hides the private grid's progress indicator once the grids have been built.
		findViewById(R.id.prgPrivatePictures).setVisibility(View.INVISIBLE);
	}

	/**
	 * Wraps the picture in a SquareFrameLayout because showDeleteButton and resetPictureView cast
	 * the picture's parent to FrameLayout to add and remove overlays.
	 */
	private void addPictureCell(LinearLayout row, LinearLayout.LayoutParams params,
			PortfolioPicture pictureMiniature, int position) {
		SquareFrameLayout cell = new SquareFrameLayout(row.getContext());
		cell.setLayoutParams(params);

		ImageView pictureView = new ImageView(row.getContext());
		bindPicture(pictureView, pictureMiniature, position);
		cell.addView(pictureView);
		row.addView(cell);
		if (mode == MODE_DELETE) {
			showDeleteButton(pictureView);
		} else {
			resetPictureView(pictureView);
		}
	}

	private void bindPicture(ImageView imageView, PortfolioPicture pictureMiniature, int position) {

		Picasso.with(getApplicationContext())
		.load(pictureMiniature.getPicture().getThumbUrl()) 
		.into(imageView);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The POSITION tag is one-based, so 0 stays free for the avatar, which the source dialog
		// opens full screen at index 0. Example: the third public picture (position 2) gets tag 3,
		// which onClick passes to EditPicturesFullscreenActivity.
		imageView.setTag(R.id.POSITION, position + 1);
		imageView.setTag(R.id.PORTFOLIO_PICTURE, pictureMiniature);
		imageView.setOnClickListener(this);
		imageView.setOnLongClickListener(this);
		attachDragListener(imageView);
	}

	@Override
	public void onClick(View v) {
		// Any click except on the mode button first leaves delete mode, which also redraws the
		// grids before the click is handled.
		if (mode != MODE_NAVIGATE && v.getId() != R.id.btnMode) {
			setMode(MODE_NAVIGATE);
		}

		switch (v.getId()) {
		case R.id.btnAuthorizedPeople:
			startActivity(new Intent(EditPicturesActivity.this, AuthorizedUsersActivity.class));
			break;
		case R.id.btnMode:
			if (mode == MODE_DELETE) {
				setMode(MODE_NAVIGATE);
			} else {
				setMode(MODE_DELETE);
			}
			break;
		case R.id.btnSmaxRules:
			setMode(MODE_NAVIGATE);
			startActivity(WebViewActivity.newIntent(this, getString(R.string.rules_url), "mon_profil", "guide_photos"));
			break;
		case R.id.imgPictureMain:
			captureDestination = 1;
			// Adding requires certification when the API client says so; in that case only a
			// dialog leading to CertificationActivity is shown.
			if (ApiClient.isCertificationRequired()) {
				showCertificationRequired(getString(R.string.certification_mandatory_for_adding_picture));
			} else {
				// The first add attempt shows the picture rules warning; showPictureWarning stores
				// the flag, so later attempts go straight to choosing a source.
				if (!preferences.getBoolean("add_picture_warning_seen", false)){
					showPictureWarning();
				} else {
					showPictureSourceDialog();
				}
			}
			break;
		default:
			if (ApiClient.isCertificationRequired()) {
				showCertificationRequired(getString(R.string.certification_mandatory_for_adding_picture));
			} else if (v.getTag(R.id.POSITION) != null) {
				if (v.getTag(R.id.POSITION).equals("add")) {
					captureDestination = 2;
					if (!preferences.getBoolean("add_picture_warning_seen", false)){
						showPictureWarning();
					} else {
						showAddPicture(R.string.add_picture);
					}
				} else if (v.getTag(R.id.POSITION).equals("add_private")) {
					captureDestination = 3;
					showAddPicture(R.string.add_picture);
				} else {
					startActivity(EditPicturesFullscreenActivity.createIntent(this, (Integer) v.getTag(R.id.POSITION)));
				}
			}

		}
	}

	private void showCertificationRequired(String title) {
		showDialog(MessageDialog.newInstance(title,
				getString(R.string.ok),
				getString(R.string.later),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditPicturesActivity.this.startActivity(new Intent(EditPicturesActivity.this, CertificationActivity.class));
			}
		},
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, "", null, true), "certif");
	}

	/**
	 * labels and codes are filled in parallel, so the dialog's item index maps to a code. Example:
	 * with an avatar, index 0 is code 0 (show the avatar full screen), 1 is the gallery (30) and 2
	 * is the camera (20); without an avatar, index 0 is the gallery.
	 */
	public void showPictureSourceDialog() {
		List<String> labels = new ArrayList<>();
		final List<Integer> codes = new ArrayList<>();
		if (App.currentUser.hasAvatar()) {
			labels.add(getString(R.string.display_large_picture));
			codes.add(0);
		}
		labels.add(getString(R.string.from_phone_gallery));
		codes.add(30);
		labels.add(getString(R.string.from_phone_camera));
		codes.add(20);
		String[] labelArray = new String[labels.size()];
		labels.toArray(labelArray);
		final Integer[] codeArray = new Integer[codes.size()];
		codes.toArray(codeArray);
		showDialog(AppUtils.createChoiceDialog("", labelArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The codes 20 and 30 are the same numbers onActivityResult handles as request
				// codes; both choices here set destination 1, an avatar upload.
				switch (codeArray[which]) {
				case 20:
					captureDestination = 1;
					capturePhoto();
					break;
				case 30:
					captureDestination = 1;
					pickFromGallery();
					break;
				default:
					startActivity(EditPicturesFullscreenActivity.createIntent(EditPicturesActivity.this, 0));
					break;
				}
				dialog.dismiss();
			}
		}), "picture_source");
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 20:
				startCrop(pictureUri);
				break;
			case 30:
				// A gallery result without a data URI clears pictureUri, and no crop is started.
				if (data.getData() != null) {
					try {
						InputStream inputStream = this.getContentResolver().openInputStream(data.getData());
						DisplayUtils.copyStreamToFile(inputStream, pictureUri.getPath());
						App.log("EditPicturesActivity", "uri " + pictureUri.getPath());
						startCrop(pictureUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					pictureUri = null;
				}
				break;
			case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
				// Uses the URI of the cropped image returned through CropImage.getActivityResult.
				pictureUri = CropImage.getActivityResult(data).a();
				uploadPicture();
				break;
			}
		} else {
			// On cancel or failure, the file at pictureUri is deleted and the reference is
			// cleared; any exception from the delete is ignored.
			if (pictureUri != null) {
				try {
					File file = new File(pictureUri.getPath());
					file.delete();
					pictureUri = null;
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Shows a progress dialog that the matching upload event handler dismisses, then starts the
	 * task chosen by captureDestination. pictureUri is cleared right after the task is started,
	 * since the task has already received the URI; a destination other than 1 to 3 starts no task.
	 */
	public void uploadPicture() {

		progressDialog = ProgressDialogFragment.newInstance(getString(R.string.send_picture_progress), false);
		showDialog(progressDialog, "progress");
		switch (captureDestination) {
		case 1:
			new AvatarUploadTask(getUploadContext(), apiClient).execute(pictureUri);
			break;
		case 2:
			new PictureUploadTask(getUploadContext(), apiClient, true).execute(pictureUri);
			break;
		case 3:
			new PictureUploadTask(getUploadContext(), apiClient, false).execute(pictureUri);
			break;
		}

		pictureUri = null;
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PictureUploadTask.PictureUploadEvent event){
		// The progress dialog may be null if no upload was started from this activity instance, so
		// it is checked before being dismissed.
		if (progressDialog != null) {
			progressDialog.dismissProgress();
		}
		if (event.success) {
			// A successful picture upload redraws only the grids, and a successful avatar upload
			// redraws only the avatar view.
			refreshPictureGrid();
		} else {
			showError(event.error);
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AvatarUploadTask.AvatarUploadEvent event){
		if (progressDialog != null) {
			progressDialog.dismissProgress();
		}
		if (event.success) {
			refreshAvatar();
		} else {
			showError(event.error);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaves delete mode whenever the activity goes to the background, so it reopens in
		// navigate mode.
		setMode(MODE_NAVIGATE);
	}

	@Override
	public boolean onLongClick(View v) {

		if (mode == MODE_NAVIGATE) {
			setMode(MODE_DELETE);
		}
		return true;
	}

	/**
	 * Adds a shade and a delete icon to the picture's FrameLayout parent. Neither has a POSITION
	 * tag, which is how resetPictureView finds and removes them later. The picture's click
	 * listener is replaced by this activity's touch listener, so touching it starts a drag.
	 */
	private void showDeleteButton(View v) {
		FrameLayout parent = (FrameLayout) v.getParent();
		View shade = new View(v.getContext());
		shade.setBackgroundColor(0x80000000);
		parent.addView(shade);
		final PortfolioPicture pp = (PortfolioPicture) v.getTag(R.id.PORTFOLIO_PICTURE);
		ImageView delete = new ImageView(v.getContext());
		delete.setImageResource(R.drawable.delete);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		int paddingDp = DisplayUtils.dpToPx(v.getContext(), 10);
		delete.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar cannot be deleted when there is no public picture, because
				// deleteAvatar needs one to promote to avatar.
				if (pp.getId().equals("avatar") && App.currentUser.getPublicPictures().size() == 0) {
					SnackbarHelper.make(EditPicturesActivity.this, R.string.deleting_avatar_forbidden, -1).show();
				} else {
					MessageDialog dlg = MessageDialog.newInstance(getString(R.string.confirm_delete_picture), getString(R.string.ok),
							getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (pp.getId().equals("avatar")) {
								deleteAvatar();
							} else {
								deletePicture(pp);
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling the confirmation also leaves delete mode, which redraws
							// the grids without overlays.
							setMode(MODE_NAVIGATE);
						}
					}, "", null, true);
					showDialog(dlg, "confirm_delete");
				}
			}
		});
		parent.addView(delete, params);
		ImageView imageView = (ImageView) v;
		imageView.setOnClickListener(null);
		imageView.setOnTouchListener(this);
	}

	/**
	 * Restores click handling and strips every child of the parent that has no POSITION tag: the
	 * shade, the delete icon and any drop spinner. The tagged picture itself stays.
	 */
	private void resetPictureView(View v) {
		v.setOnTouchListener(null);
		v.setOnClickListener(this);
		FrameLayout parent = (FrameLayout) v.getParent();
		// Remove the untagged overlays (shade and delete button)
		int i;
		for (i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getTag(R.id.POSITION) == null) {
				parent.removeView(child);
				i = 0;
			}
		}
	}

	/**
	 * Deletes one picture on the IO scheduler and handles the result on the main thread. The id
	 * returned by the server is removed from App.currentUser before both views are redrawn.
	 * onCompleted then leaves delete mode, and onError only dismisses the progress dialog and
	 * reports the error.
	 */
	private void deletePicture(final PortfolioPicture pp) {
		progressDialog = ProgressDialogFragment.newInstance(getString(R.string.delete_progress), false);
		showDialog(progressDialog, "progress");
		apiClient.getService()
		.pictureDelete(App.currentUser.getId(), pp.getId())
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<ActionResult>() {

			@Override
			public void onNext(ActionResult result) {
				handleResult(result);
			}

			@Override
			public void onCompleted() {
				setMode(MODE_NAVIGATE);
				if (progressDialog != null) {
					progressDialog.dismissProgress();
				}
			}

			@Override
			public void onError(Throwable e) {
				if (progressDialog != null) {
					progressDialog.dismissProgress();
				}
				showError((Exception) e);
			}
			
			public void handleResult(ActionResult result) {
				App.currentUser.removePicture(result.getId());
				refreshAvatar();
				refreshPictureGrid();
			}
		});	
	}

	/**
	 * Replaces the avatar before deleting it. The first public picture becomes the avatar through
	 * avatarSwitch; then the returned portfolio is stored and the picture now at the head of the
	 * public list is deleted in the same Rx chain. The redraw comes from setMode in onCompleted,
	 * not from handleResult.
	 */
	private void deleteAvatar() {
		// Returns without any request when there is no public picture to promote, matching the
		// check in the delete button handler.
		if (App.currentUser.getPublicPictures().size() == 0){
			return;
		}
		String newAvatarId = App.currentUser.getPublicPictures().get(0).getId();

		progressDialog = ProgressDialogFragment.newInstance(getString(R.string.delete_progress), false);
		showDialog(progressDialog, "progress");

		apiClient.getService()
		.avatarSwitch(App.currentUser.getId(), newAvatarId)
		.flatMap(new Func1<Portfolio, Observable<ActionResult>>() {
			@Override
			public Observable<ActionResult> call(Portfolio portfolio) {
				if (portfolio.getAvatar() != null) {
					App.currentUser.setAvatar(portfolio.getAvatar());
				}
				App.currentUser.setPictures(portfolio);
				String pictureId = App.currentUser.getPublicPictures().get(0).getId();
				return apiClient.getService().pictureDelete(App.currentUser.getId(), pictureId);
			}

		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<ActionResult>() {
			@Override
			public void onNext(ActionResult result) {
				handleResult(result);
			}

			@Override
			public void onCompleted() {
				setMode(MODE_NAVIGATE);
				if (progressDialog != null) {
					progressDialog.dismissProgress();
				}
			}

			@Override
			public void onError(Throwable e) {
				if (progressDialog != null) {
					progressDialog.dismissProgress();
				}
				showError((Exception) e);
			}

			public void handleResult(ActionResult result) {
				App.currentUser.removePicture(result.getId());
			}
		});	
	}

	// Starts dragging a picture while in delete mode
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), v, 0);
		draggedView = v;
		return false;
	}

	/**
	 * Every picture view gets the same lazily created listener, and each one acts as a drop target
	 * for the others.
	 */
	private void attachDragListener(View v) {
		if (dragListener == null) {
			dragListener = new View.OnDragListener() {
				public boolean onDrag(View dropTarget, DragEvent event) {
					final ImageView mDrop = (ImageView) dropTarget;
					// Views without a POSITION tag, such as add buttons and blank cells, reject
					// drops, as do events arriving when no drag was started here.
					if (dropTarget.getTag(R.id.POSITION) == null || draggedView == null) {
						return false;
					}

					final PortfolioPicture ppDrop = (PortfolioPicture) mDrop.getTag(R.id.PORTFOLIO_PICTURE);
					final PortfolioPicture ppDrag = (PortfolioPicture) draggedView.getTag(R.id.PORTFOLIO_PICTURE);
					// A public picture can only be swapped with another public one (the avatar
					// counts as public), and a private one only with another private one.
					if (ppDrop.isPublic() != ppDrag.isPublic()) {
						return false;
					}

					int action = event.getAction();
					switch (action) {
					case DragEvent.ACTION_DROP:
						// Dropping a picture on itself cancels the move and just leaves delete
						// mode.
						if (mDrop == draggedView) {
							mDrop.setAlpha(1);
							setMode(MODE_NAVIGATE);
							return true;
						}
						// The spinner added here has no POSITION tag, so the redraw that setMode
						// triggers in onCompleted or onError removes it through resetPictureView.
						ProgressBar spinner = new ProgressBar(mDrop.getContext());
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER;
						FrameLayout parent = (FrameLayout) mDrop.getParent();
						parent.addView(spinner, params);

						Subscriber<Portfolio> subscriber = new Subscriber<Portfolio>() {
							@Override
							public void onNext(Portfolio portfolio) {
								updatePortfolio(portfolio);
							}

							@Override
							public void onCompleted() {
								mDrop.setAlpha(1);
								setMode(MODE_NAVIGATE);
							}

							@Override
							public void onError(Throwable e) {
								showError((Exception) e);
								mDrop.setAlpha(1);
								setMode(MODE_NAVIGATE);
							}
							
							public void updatePortfolio(Portfolio portfolio) {
								if (portfolio.getAvatar() != null) {
									App.currentUser.setAvatar(portfolio.getAvatar());
								}
								App.currentUser.setPictures(portfolio);
							}
						};

						// When either side is the avatar, the other side's id is sent to
						// avatarSwitch to make that picture the avatar; otherwise the two pictures
						// are swapped by id with pictureSwitch.
						if (ppDrop.getId().equals("avatar") || ppDrag.getId().equals("avatar")) {
							apiClient.getService()
							.avatarSwitch(App.currentUser.getId(), !ppDrag.getId().equals("avatar") ? ppDrag.getId() : ppDrop.getId())
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(subscriber);
						} else {
							apiClient.getService()
							.pictureSwitch(App.currentUser.getId(), ppDrop.getId(), ppDrag.getId())
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(subscriber);
						}
						return true;
					case DragEvent.ACTION_DRAG_ENTERED:
						// Dims the target while a dragged picture hovers over it, and restores it
						// on exit or after the request finishes.
						mDrop.setAlpha(0.5f);
						return true;
					case DragEvent.ACTION_DRAG_EXITED:
						mDrop.setAlpha(1f);
						return true;
					}
					return true;
				}
			};
		}

		v.setOnDragListener(dragListener);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ProfileSelf.UpdatedEvent event){
		refreshAvatar();
		refreshPictureGrid();
	}

	/**
	 * Skips redundant redraws, so callers can leave delete mode at any time without cost. A real
	 * change rebuilds the avatar and both grids, which shows or removes the delete overlays.
	 */
	private void setMode(int newMode) {
		if (mode == newMode) return;
		mode = newMode;
		refreshAvatar();
		refreshPictureGrid();
	}

	public void showPictureWarning(){
		// The flag is stored before the dialog is shown, so the warning appears only once even if
		// the dialog is dismissed without pressing OK.
		preferences.edit().putBoolean("add_picture_warning_seen", true).apply();
		showDialog(MessageDialog.newInstance(getString(R.string.choose_picture_carefully),
				getString(R.string.picture_rules),
				getString(R.string.ok_got_it),
				"",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showAddPicture(R.string.add_picture);
			}
		}, null, true), "picture_warning");
	}

	@Override
	public void showMessage(String message, String action) {

	}
}
