/*
 * Gives typed access to the widgets of the profile layout, from the avatar and photo grid to the
 * pager, list and sliding panel, plus one view model variable. A concrete subclass passes the
 * inflated root and twenty-one views to the protected constructor. Unlike the other bindings here,
 * inflate takes a parent and an attach flag, so the root can be added to a container while it is
 * inflated. setViewModel is abstract, and getViewModel returns the protected field, which is null
 * until assigned.
 */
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
import androidx.annotation.Nullable;

/**
 * Data binding base class for {@code profile_fragment.xml}.
 */
public abstract class ProfileFragmentBinding extends ViewDataBinding
        {

    /**
     * Backing value for getViewModel. It is null until a subclass writes it, so callers must
     * handle an absent view model.
     */
    protected ProfileViewModel mViewModel;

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

    public final RecyclerView portfolioList;

    public final SlidingUpPanelLayout slidingPanel;

    public final View separator;

    public final TextView txtProfileKeyword;

    public final TextView txtLabelNameAge;

    public final TextView ageLabel;

    public final TextView countLabel;

    public final TextView txtProfileTitle;

    public final TextView statusLabel;

    public final TextView txtLabelDescription;

    public final ImageView verifiedIcon;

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
            RecyclerView portfolioList,
            SlidingUpPanelLayout slidingPanel,
            TextView txtLabelDescription,
            TextView ageLabel,
            TextView txtProfileTitle,
            TextView statusLabel,
            TextView countLabel,
            TextView txtLabelNameAge,
            TextView txtProfileKeyword,
            ImageView verifiedIcon,
            View separator
            ) {
        // Parameter order differs from field order: editAvatarButton comes second, the text labels
        // come in another order, and verifiedIcon and separator come last. Assignments go by name,
        // so a subclass must match the parameter list exactly.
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

        this.portfolioList = portfolioList;

        this.slidingPanel = slidingPanel;

            this.separator = separator;

            this.txtProfileKeyword = txtProfileKeyword;

            this.txtLabelNameAge = txtLabelNameAge;

            this.ageLabel = ageLabel;

            this.countLabel = countLabel;

            this.txtProfileTitle = txtProfileTitle;

            this.statusLabel = statusLabel;

            this.txtLabelDescription = txtLabelDescription;

            this.verifiedIcon = verifiedIcon;

    }

    // ─── Static Inflate Methods ─────────────────────────────────────────────

    public static ProfileFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // the default component is queried and used for inflation
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Does the work for both overloads. The parent goes to inflateInternal, which uses it to build
     * the root's layout parameters, and when attachToParent is true the root is also added to that
     * parent.
     */
    public static ProfileFragmentBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent,
            Object bindingComponent
    ) {

        return ViewDataBinding.inflateInternal(
            inflater,
            R.layout.profile_fragment,
            parent,
            attachToParent,
            bindingComponent
        );

    }

            /**
             * Abstract: any storing into mViewModel is left to the concrete subclass, and
             * getViewModel sees only what that subclass writes.
             */
            public abstract void setViewModel(ProfileViewModel value);

    

    /**
     * Nullable because the field keeps its default null until it is set.
     */
    @Nullable
    public ProfileViewModel getViewModel() {
        return mViewModel;
    }
}
