/*
 * Shows the user's own pictures in a fullscreen pager and lets them delete a picture or switch it
 * between public and private. onCreate fills PicturesPagerAdapter from App.profile; if the cached
 * public or private list is shorter than its portfolio count, it starts PicturesLoadTask, whose
 * event replaces the list. The adapter sends taps on imgDelete and imgStatus views to onClick.
 * Each API request runs on an io thread and is observed on the main thread, and the returned
 * portfolio is written back into App.profile and the adapter. The shared progressBar is shown
 * before each request and hidden on completion or error.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.entity.ActionResult;
import mobi.zalmerix.Smax.entity.Portfolio;
import mobi.zalmerix.Smax.entity.PortfolioPicture;
import mobi.zalmerix.Smax.memory.PicturesPagerAdapter;
import mobi.zalmerix.Smax.tasks.PicturesLoadTask;
import mobi.zalmerix.Smax.ui.MessageDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditPicturesFullscreenActivity extends BaseActivity2 implements View.OnClickListener {

    private PicturesPagerAdapter picturesAdapter;

    private ProgressBar progressBar;

    private ViewPager viewPager;

    private List<PortfolioPicture> pictures = new ArrayList<>();

    public EditPicturesFullscreenActivity() {
        super(true, "mon_profil", "mes_photos_plein_ecran", false);
    }

    /**
     * Builds the launch intent; initial_pos is the pager index to open, and it is read again after
     * a reload.
     */
    public static Intent createIntent(Context c, int initialPos) {
        Intent i = new Intent(c, EditPicturesFullscreenActivity.class);
        i.putExtra("initial_pos", initialPos);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_pictures_fullscreen_activity);

        // This early return leaves picturesAdapter, viewPager and progressBar null, which is why
        // onDestroy checks them.
        if (App.profile == null || App.profile.getPublicPictures() == null || App.profile.getPorfolioCounts() == null)
            return;

        pictures = App.profile.getAllPictures();

        picturesAdapter = new PicturesPagerAdapter(getApplicationContext(), pictures);
        picturesAdapter.setOnPictureClickListener(this);

        progressBar = findViewById(R.id.prg);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(picturesAdapter);

        // Compares cached list sizes with the server counts. For example, 3 cached public pictures
        // against a count of 5 starts the load task; if both lists reach their counts, there is
        // nothing to load and the bar is hidden.
        if (App.profile.getPublicPictures().size() >= App.profile.getPorfolioCounts().getPhoto().getPublic()
                && App.profile.getPrivatePictures().size() >= App.profile.getPorfolioCounts().getPhoto().getPrivate()) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            new PicturesLoadTask(apiClient, eventBus, App.profile.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        int initialPos = getIntent().getIntExtra("initial_pos", 0);
        // An out-of-range position is ignored and the pager stays at 0; the check is repeated
        // after loading, since the index may only exist in the full list.
        if (initialPos < picturesAdapter.getCount())
            viewPager.setCurrentItem(initialPos);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and the click listener drops the references that the pager and
        // adapter hold to this activity.
        if (viewPager != null)
            viewPager.setAdapter(null);
        if (picturesAdapter != null)
            picturesAdapter.setOnPictureClickListener((View.OnClickListener) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PicturesLoadTask.PicturesLoadedEvent e) {
        // Pictures loaded => update picture list in the user profile
        if (!e.profileId.equals(App.profile.getId()))
            return;
        // The bar is hidden whether loading succeeded or failed; on failure the pager keeps the
        // list it had.
        progressBar.setVisibility(View.INVISIBLE);
        if (e.success) {
            App.profile.setPictures(e.portfolio);
            // The field is reassigned and handed to the adapter, which otherwise keeps the list it
            // was built with.
            pictures = e.portfolio.getPictures();
            picturesAdapter.setPictures(pictures);
            picturesAdapter.notifyDataSetChanged();
            int initialPos = getIntent().getIntExtra("initial_pos", 0);
            if (initialPos < picturesAdapter.getCount())
                viewPager.setCurrentItem(initialPos);
        } else {
            handleError(e.error);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgDelete) {
            // The tag is the picture this control belongs to; the delete only happens after the
            // user confirms in the dialog.
            final PortfolioPicture picture = (PortfolioPicture) view.getTag();
            MessageDialog dlg = MessageDialog.newInstance(getString(R.string.confirm_delete_picture), getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (picture == null) {
                        // Null tag is used to identify the avatar replacing case
                        if (App.profile.getPublicPictures().size() == 0) {
                            // No public picture left to become the new avatar => forbid deletion
                            MessageBar.make(EditPicturesFullscreenActivity.this, R.string.deleting_avatar_forbidden, -1).show();
                            return;
                        }
                        replaceAvatar();
                    } else {
                        deletePicture(picture);
                    }
                }
            }, null, "", null, true);
            showDialog(dlg, "confirm_delete");
        } else if (id == R.id.imgStatus) {
            final PortfolioPicture picture = (PortfolioPicture) view.getTag();
            // The update body carries only the public flag, set to the opposite of the picture's
            // current visibility.
            PortfolioPicture updatedPicture = new PortfolioPicture();
            updatedPicture.setPublic(!picture.isPublic());
            // Each visibility is capped at 8: making a picture public is refused when 8 are
            // already public, and making it private is refused when 8 are private.
            if (updatedPicture.isPublic() && App.profile.getPublicPictures().size() >= 8) {
                MessageBar.make(this, R.string.max_public_pictures_reached, -1).show();
                return;
            }
            if (!updatedPicture.isPublic() && App.profile.getPrivatePictures().size() >= 8) {
                MessageBar.make(this, R.string.max_private_pictures_reached, -1).show();
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // The subscriber captures picture and updatedPicture, and its callbacks run on the
            // main thread, so they can update views.
            apiClient.getApi().pictureUpdate(App.profile.getId(), picture.getId(), updatedPicture).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Portfolio>() {
                @Override
                public void onCompleted() {
                    if (progressBar != null)
                        progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Throwable e) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.INVISIBLE);
                    handleError((Exception) e);
                }

                @Override
                public void onNext(Portfolio portfolio) {
                    onPictureUpdated(portfolio);
                }

                // The server's portfolio replaces the profile's lists, but the adapter only flips
                // the flag of the picture with the matching id instead of taking a new list.
                public void onPictureUpdated(Portfolio portfolio) {
                    App.profile.setPictures(portfolio);
                    picturesAdapter.setPicturePublic(picture.getId(), updatedPicture.isPublic());
                }
            });
        }
    }

    private void deletePicture(final PortfolioPicture picture) {
        progressBar.setVisibility(View.VISIBLE);
        apiClient.getApi().pictureDelete(App.profile.getId(), picture.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ActionResult>() {
            @Override
            public void onCompleted() {
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
                handleError((Exception) e);
            }

            @Override
            public void onNext(ActionResult result) {
                onPictureDeleted(result);
            }

            public void onPictureDeleted(ActionResult result) {
                // Removes the picture whose id the server returned, then hands the profile's
                // combined list to the adapter so the deleted page disappears.
                App.profile.removePicture(result.getId());
                pictures = App.profile.getAllPictures();
                picturesAdapter.setPictures(EditPicturesFullscreenActivity.this.pictures);
            }
        });
    }

    @Override
    public void onDialogResult(String tag, String value) {

    }

    @Override
    public void onDialogDismissed() {

    }

    private void replaceAvatar() {
        // Returns silently when there is no public picture; the dialog path already shows a
        // message for that case before calling here.
        if (App.profile.getPublicPictures().size() == 0)
            return;
        String newAvatarId = App.profile.getPublicPictures().get(0).getId();
        progressBar.setVisibility(View.VISIBLE);
        // Switch the avatar to the first public picture, then delete the first public picture of the updated portfolio
        apiClient.getApi().avatarSwitch(App.profile.getId(), newAvatarId).flatMap(new Func1<Portfolio, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(Portfolio portfolio) {
                // Runs upstream of observeOn, so App.profile is updated off the main thread; the
                // avatar is only replaced when the response carries one.
                if (portfolio.getAvatar() != null) {
                    App.profile.setAvatar(portfolio.getAvatar());
                }
                App.profile.setPictures(portfolio);
                String newAvatarId = App.profile.getPublicPictures().get(0).getId();
                // The delete request is only made after the switch succeeds; if the switch fails,
                // onError gets the error and nothing is deleted.
                return apiClient.getApi().pictureDelete(App.profile.getId(), newAvatarId);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ActionResult>() {
            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.INVISIBLE);
                handleError((Exception) e);
            }

            @Override
            public void onNext(ActionResult result) {
                onPictureDeleted(result);
            }

            // Applies the same profile and adapter update as the subscriber in deletePicture.
            public void onPictureDeleted(ActionResult result) {
                App.profile.removePicture(result.getId());
                pictures = App.profile.getAllPictures();
                picturesAdapter.setPictures(pictures);
            }
        });
    }
}
