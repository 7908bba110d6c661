package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.ui.profile.ProfileViewModel;

/**
 * Data binding base class for {@code profile_fragment.xml}.
 */
public abstract class ProfileFragmentBinding extends ViewDataBinding
        {

    protected ProfileViewModel viewModel;

    // ─── View Declarations ───────────────────────────────────────────────────
    public final AppCompatImageView avatarImage;

    public final ImageView badgeImage;

    public final View divider;

    public final ImageView editAvatarButton;

    public final GridLayout photoGrid;

    public final LinearLayout infoLayout;

    public final LinearLayout statsLayout;

    public final ViewPager2 viewPager;

    public final ProgressBar loadingBar;

    public final FrameLayout contentFrame;

    public final RecyclerView recyclerView;

    public final SlidingUpPanelLayout slidingPanel;

    public final View separator;

    public final TextView nameLabel;

    public final TextView ageLabel;

    public final TextView cityLabel;

    public final TextView statusLabel;

    public final TextView countLabel;

    public final TextView detailLabel;

    public final TextView bioLabel;

    public final ImageView verifiedBadge;

    // ─── Constructor ─────────────────────────────────────────────────────────
    protected ProfileFragmentBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            AppCompatImageView avatarImage,
            ImageView editAvatarButton,
            View divider,
            GridLayout photoGrid,
            ImageView badgeImage,
            LinearLayout infoLayout,
            LinearLayout statsLayout,
            ViewPager2 viewPager,
            ProgressBar loadingBar,
            FrameLayout contentFrame,
            RecyclerView recyclerView,
            SlidingUpPanelLayout slidingPanel,
            TextView bioLabel,
            TextView cityLabel,
            TextView countLabel,
            TextView detailLabel,
            TextView statusLabel,
            TextView ageLabel,
            TextView nameLabel,
            ImageView verifiedBadge,
            View separator
            ) {
        super(bindingComponent, root, localFieldCount);

            this.avatarImage = avatarImage;

            this.badgeImage = badgeImage;

            this.divider = divider;

        this.editAvatarButton = editAvatarButton;

        this.photoGrid = photoGrid;

        this.infoLayout = infoLayout;

        this.statsLayout = statsLayout;

        this.viewPager = viewPager;

        this.loadingBar = loadingBar;

        this.contentFrame = contentFrame;

        this.recyclerView = recyclerView;

        this.slidingPanel = slidingPanel;

            this.separator = separator;

            this.nameLabel = nameLabel;

            this.ageLabel = ageLabel;

            this.cityLabel = cityLabel;

            this.statusLabel = statusLabel;

            this.countLabel = countLabel;

            this.detailLabel = detailLabel;

            this.bioLabel = bioLabel;

            this.verifiedBadge = verifiedBadge;

    }

    // ─── Static Inflate Methods ─────────────────────────────────────────────

    public static ProfileFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // the default component is queried, but inflation is done without one
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, parent, attachToParent, null);
    }

    public static ProfileFragmentBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent,
            Object bindingComponent
    ) {

        return (ProfileFragmentBinding) ViewDataBinding.inflateInternal(
            inflater,
            R.layout.profile_fragment,
            parent,
            attachToParent,
            bindingComponent
        );

    }

            public abstract void setViewModel(ProfileViewModel value);

    }
