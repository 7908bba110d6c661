package mobi.zalmerix.Smax.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.tasks.LoadProfileTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatchAlertActivity extends BaseActivity2 implements View.OnClickListener {

    //Views
    private View myProfileView, otherProfileView;
    private FrameLayout matchFrame;
    private View heart1;

    private AnimatorSet heartAnimation;

    //Sizes
    private int margin, avatarWidth;

    //Data
    private String pid;
    private String pseudo;
    private String avatarUrl;
    private boolean concoursMode;

    public static Intent createIntent(Context context, String pid, String pseudo, String avatar) {
        Bundle b = new Bundle();
        b.putString("pid", pid);
        b.putString("pseudo", pseudo);
        b.putString("avatar", avatar);
        Intent i = new Intent(context, MatchAlertActivity.class);
        i.putExtras(b);
        return i;
    }

    public MatchAlertActivity() {
        super(true, "qui_smaxe", "interstitiel_reciproque", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        concoursMode = false;
        if (App.contest != null && App.currentUser.getGender().equals("f")) {
            if (App.contest.getPeriod().isActive() && App.contest.getPeriod().isEnabled()) {
                concoursMode = true;
            }
        }
        if (concoursMode) {
            setContentView(R.layout.match_alert_concours_activity);
        } else {
            setContentView(R.layout.match_alert_activity);
        }
        pid = getIntent().getStringExtra("pid");
        pseudo = getIntent().getStringExtra("pseudo");
        avatarUrl = getIntent().getStringExtra("avatar");

        if (pseudo.length() == 0) {
            new LoadProfileTask(apiClient).execute(pid);
        }

        margin = getResources().getDimensionPixelSize(R.dimen.affinity_match_margin);
        matchFrame = (FrameLayout) findViewById(R.id.flMatch);
        findViewById(R.id.btnMessage).setOnClickListener(this);
        if (concoursMode) {
            if (App.currentUser.isCertified()) {
                findViewById(R.id.btnCertif).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnCertif).setOnClickListener(this);
            }
            TextView txtConcoursInfos = (TextView) findViewById(R.id.txtConcoursInfos);
            txtConcoursInfos.setText(Html.fromHtml(getString(R.string.concours_en_savoir_plus)));
            txtConcoursInfos.setOnClickListener(this);

            Typeface textFont = Typeface.createFromAsset(getAssets(), "fonts/SunshineRegular.ttf");
            ((TextView) findViewById(R.id.txtConcours1)).setTypeface(textFont);
            TextView txtConcours2 = (TextView) findViewById(R.id.txtConcours2);
            txtConcours2.setTypeface(textFont);
            txtConcours2.setText(Html.fromHtml(getString(R.string.concours_augmente_chances)));
        } else {
            findViewById(R.id.btnLater).setOnClickListener(this);
        }
        heart1 = findViewById(R.id.coeur1);
        prefs.edit().putBoolean("reload_smaxes_lists", true).apply();
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        if (myProfileView == null) {
            myProfileView = getLayoutInflater().inflate(R.layout.match_alert_profile, null);
            otherProfileView = getLayoutInflater().inflate(R.layout.match_alert_profile, null);
            otherProfileView.setOnClickListener(this);
            handler.postDelayed(this::showProfiles, 300L);
        }
    }

    private void showProfiles() {
        addProfileCard(myProfileView, App.currentUser.getUsername(), App.currentUser.getAvatar().getUrl(), true);
        addProfileCard(otherProfileView, pseudo, avatarUrl, false);
        animateProfiles();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            heartAnimation.cancel();
            heartAnimation = null;
        } catch (Exception ignored) {
        }
    }

    private void addProfileCard(View profileView, String username, String avatarUrl, boolean left) {
        float ratio = concoursMode ? 2.5f : 2f;
        avatarWidth = Math.round(matchFrame.getWidth() / ratio) - Math.round(margin * 1.5f);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(avatarWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        ((TextView) profileView.findViewById(R.id.txtPseudo)).setText(username);
        ImageView imgAvatar = (ImageView) profileView.findViewById(R.id.imgAvatar);
        if (avatarUrl != null && avatarUrl.length() > 0) {
            Picasso.with(getApplicationContext())
                    .load(avatarUrl)
                    .into(imgAvatar);
        }
        matchFrame.addView(profileView, concoursMode ? 0 : 1, params);
        if (left) {
            profileView.setX(-avatarWidth);
        } else {
            profileView.setX(matchFrame.getWidth());
        }
    }

    private void animateProfiles() {
        int posSelf = matchFrame.getWidth() - Math.round(matchFrame.getWidth() / 2f) + Math.round(margin / 2f);
        int posOther = matchFrame.getWidth() - Math.round(matchFrame.getWidth() / 2f) - Math.round(margin / 2f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(myProfileView, "x", posOther - avatarWidth),
                ObjectAnimator.ofFloat(otherProfileView, "x", posSelf));

        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.setStartDelay(300);
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startHeartbeat();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void startHeartbeat() {
        if (heart1 == null) {
            return;
        }
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(heart1, "scaleX", 1f, 0.75f);
        animScaleX.setRepeatCount(ValueAnimator.INFINITE);
        animScaleX.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(heart1, "scaleY", 1f, 0.75f);
        animScaleY.setRepeatCount(ValueAnimator.INFINITE);
        animScaleY.setRepeatMode(ValueAnimator.REVERSE);

        heartAnimation = new AnimatorSet();
        heartAnimation
                .playTogether(animScaleX, animScaleY);
        heartAnimation.setDuration(500)
                .start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMessage: {
                startActivity(ChatActivity.createIntent(this, pid, pseudo, false));
                break;
            }
            case R.id.btnLater: {
                finish();
                break;
            }
            case R.id.btnCertif: {
                startActivity(new Intent(this, CertificationActivity.class));
                break;
            }
            case R.id.txtConcoursInfos: {
                startActivity(WebViewActivity.createIntent(this, App.contest.getUrl(), "", ""));
                break;
            }
            default: {
                startActivity(ProfileActivity.createIntent(this, pid, pseudo, false, false));
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadProfileTask.ProfileLoadedEvent e) {
        if (e.found) {
            pseudo = e.profile.getUsername();
            avatarUrl = e.profile.getAvatar().getThumbUrl();

            ((TextView) otherProfileView.findViewById(R.id.txtPseudo)).setText(pseudo);
            ImageView imgAvatar = (ImageView) otherProfileView.findViewById(R.id.imgAvatar);
            if (avatarUrl != null && avatarUrl.length() > 0) {
                Picasso.with(getApplicationContext())
                        .load(avatarUrl)
                        .into(imgAvatar);
            }
        } else {
            makeSnackbar(this, R.string.profile_deleted, 0).e();
            finish();
        }
    }

    @Override
    public void onFragmentResult(String tag, String action) {
        //Empty
    }

    @Override
    public void onDialogDismissed() {
        //Empty
    }
}
