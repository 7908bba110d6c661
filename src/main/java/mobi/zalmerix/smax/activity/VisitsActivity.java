/*
 * Shows who visited the user's profile. Visitors are loaded with VisitsLoadTask once the session
 * is ready and on pull-to-refresh. The result event picks one of three states: an empty result
 * shows the no-visits view; a non-empty result the user may not view shows a teaser of up to three
 * avatars with a subscribe or certify button; otherwise the full list goes to the adapter. onClick
 * handles the teaser buttons and list clicks that carry a Profile in the view tag.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import imaging.picasso.transform.rounded.RoundedCornersTransform;
import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.adapter.VisitorsAdapter;
import mobi.zalmerix.Smax.entity.Profile;
import mobi.zalmerix.Smax.entity.Visitor;
import mobi.zalmerix.Smax.tasks.VisitsLoadTask;
import mobi.zalmerix.Smax.view.ListSpacingDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VisitsActivity extends BaseActivity2 implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView visitsList;
    private SwipeRefreshLayout swipeRefresh;
    private View noVisitsView;
    private View noSubscriptionView;

    /**
     * Three fixed slots for the teaser avatars; the loop in the event handler fills them in index
     * order.
     */
    private ImageView[] avatarViews = new ImageView[3];

    private VisitorsAdapter visitsAdapter;

    public VisitsActivity() {
        super(true, "visiteurs", "visiteurs", true);
    }

    // #region VISITS EVENTS HANDLERS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.visits_activity);

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.rootCoordLayout);

        noVisitsView = findViewById(R.id.llNoVisits);
        noVisitsView.setVisibility(View.GONE);

        noSubscriptionView = findViewById(R.id.llNoSubscription);
        noSubscriptionView.setVisibility(View.GONE);

        visitsList = (RecyclerView)findViewById(R.id.listVisits);
        visitsList.setHasFixedSize(true);
        visitsList.addItemDecoration(new ListSpacingDecoration(this));

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.main_text_color, R.color.alt_background, R.color.main_text_color, R.color.alt_background);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVisits();
            }
        });

        avatarViews[0] = (ImageView)findViewById(R.id.imgVisit1);
        avatarViews[1] = (ImageView)findViewById(R.id.imgVisit2);
        avatarViews[2] = (ImageView)findViewById(R.id.imgVisit3);

        layoutManager = new LinearLayoutManager(this);
        visitsList.setLayoutManager(layoutManager);

        // The activity is handed to the adapter; onClick's llProfile, imgListAvatar and
        // btnChatList cases read a Profile from the view tag.
        visitsAdapter = new VisitorsAdapter(getApplicationContext(), this);
        visitsList.setAdapter(visitsAdapter);
    }

    @Override
    protected void onSessionReady() {
        super.onSessionReady();
        loadVisits();
    }

    public void loadVisits() {
        // The spinner stays on until the load event arrives, which turns it off on success and
        // failure alike.
        swipeRefresh.setRefreshing(true);
        visitsList.setClickable(false);
        new VisitsLoadTask(getApplicationContext(), apiClient).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True for subscribers, or for gender "f" when certified. A non-subscribing uncertified "f"
     * user gets false and sees the teaser with the certify button.
     */
    public static boolean canViewVisits(BaseActivity activity) {
        if (activity.isSubscriber() || (App.currentUser.getGender().equals("f") && App.currentUser.isCertified())) {
            return true;
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VisitsLoadTask.VisitsLoadEvent event) {

        swipeRefresh.setRefreshing(false);
        if (event.success) {
            // The empty case is checked before the permission test, so anyone with no visitors
            // sees the no-visits view. The refresh layout is hidden here too, so pull-to-refresh
            // is unavailable in this state.
            if (event.visitors.size() == 0) {
                noSubscriptionView.setVisibility(View.GONE);
                visitsList.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.GONE);
                noVisitsView.setVisibility(View.VISIBLE);
            } else if (!canViewVisits(this)) {
                visitsList.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.GONE);
                noVisitsView.setVisibility(View.GONE);
                noSubscriptionView.setVisibility(View.VISIBLE);
                // With 2 visitors, slots 0 and 1 are filled and made visible, and slot 2 becomes
                // INVISIBLE so it keeps its space in the layout. A visitor without an avatar gets
                // a placeholder drawable; all images are rounded with radius 30.
                for(int i=0; i<avatarViews.length; i++) {
                    if (i < event.visitors.size()) {
                        Visitor visitor = event.visitors.get(i);
                        if (visitor.getAvatar() == null) {
                            int drawableAvatarId = R.drawable.avatar_m;
                            if (visitor.equals("f")) {
                                drawableAvatarId = R.drawable.avatar_f;
                            }
                            Picasso.with(getApplicationContext())
                                    .load(drawableAvatarId)
                                    .transform(new RoundedCornersTransform(getApplicationContext(), 30))
                                    .into(avatarViews[i]);
                        } else {
                            Picasso.with(getApplicationContext())
                                    .load(visitor.getAvatar().getThumbUrl())
                                    .transform(new RoundedCornersTransform(getApplicationContext(), 30))
                                    .into(avatarViews[i]);
                        }
                        avatarViews[i].setVisibility(View.VISIBLE);
                    } else {
                        avatarViews[i].setVisibility(View.INVISIBLE);
                    }
                }

                // The "more" marker appears only beyond the three slots, e.g. with 5 visitors.
                if (event.visitors.size() > avatarViews.length) {
                    findViewById(R.id.imgVisitMore).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.imgVisitMore).setVisibility(View.INVISIBLE);
                }

                // Certification is offered to gender "f" and a subscription to everyone else; the
                // other button is hidden.
                if (App.currentUser.getGender().equals("f")) {
                    findViewById(R.id.btnCertif).setOnClickListener(this);
                    findViewById(R.id.btnSubsribe).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btnSubsribe).setOnClickListener(this);
                    findViewById(R.id.btnCertif).setVisibility(View.GONE);
                }
            } else {
                noSubscriptionView.setVisibility(View.GONE);
                noVisitsView.setVisibility(View.GONE);
                visitsList.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.VISIBLE);

                visitsAdapter.setVisitors(event.visitors);
            }
        } else {
            showError(event.error);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnSubsribe:
                startActivity(PremiumActivity.createIntentForPage(this, true, R.layout.premium_diapo_visites));
                break;
            case R.id.btnCertif:
                startActivity(new Intent(this, CertificationActivity.class));
                break;
            case R.id.llProfile:
            case R.id.imgListAvatar:
                // Views without a Profile tag are ignored instead of failing the cast or starting
                // a screen with no profile.
                if(v.getTag() == null){
                    return;
                }
                startActivity(ProfileActivity.createIntentForProfile(this, (Profile)v.getTag()));
                break;
            case R.id.btnChatList:
                if(v.getTag() == null){
                    return;
                }
                startActivity(ChatActivity.createIntent(this, (Profile) v.getTag(), false, false, false));
                break;
        }
    }
    // #endregion

    @Override
    public void onDialogResult(String tag, String result) {

    }

    @Override
    public void onDialogDismissed() {

    }
}
