/*
 * Declares typed holders for the certification step layout's views and its two variables. A
 * concrete subclass passes the inflated root and seven widgets to the protected constructor.
 * Callers get an instance through inflate, which hands the layout resource to ViewDataBinding. The
 * two variables are written through the abstract setters and read back through the nullable
 * getters, which return the protected fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.profile.CertificationViewModel;
import certification.CertificationHandler;
import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;

/**
 * Data binding base class for {@code certification_step0_fragment.xml}.
 */
public abstract class CertificationStep0FragmentBinding extends ViewDataBinding
        {

    /**
     * Holds the value that getProgressVM returns. It stays null until a subclass assigns it, so a
     * read before setProgressVM can yield null.
     */
    protected CertificationViewModel mProgressVM;

    protected CertificationHandler mCertificationVM;

    // ─── View Declarations ───────────────────────────────────────────────────
    public final Button nextButton;

    public final Button backButton;

    public final ImageView stepIcon;

    public final TextView footerLabel;

    public final TextView subtitleLabel;

    public final TextView bodyLabel;

    public final TextView titleLabel;

    // ─── Constructor ─────────────────────────────────────────────────────────
    protected CertificationStep0FragmentBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            Button nextButton,
            Button backButton,
            ImageView stepIcon,
            TextView footerLabel,
            TextView subtitleLabel,
            TextView bodyLabel,
            TextView titleLabel
            ) {
        // The root view and local field count go to ViewDataBinding first. The widget fields are
        // final, so Java requires each one to be assigned exactly once in this constructor.
        super(bindingComponent, root, localFieldCount);

            this.nextButton = nextButton;

            this.backButton = backButton;

            this.stepIcon = stepIcon;

            this.footerLabel = footerLabel;

            this.subtitleLabel = subtitleLabel;

            this.bodyLabel = bodyLabel;

            this.titleLabel = titleLabel;

    }

    // ─── Static Inflate Methods ─────────────────────────────────────────────

    public static CertificationStep0FragmentBinding inflate(LayoutInflater inflater) {
        // Delegates with DataBindingUtil's default component, so both overloads inflate the same
        // layout.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CertificationStep0FragmentBinding inflate(
            LayoutInflater inflater,
            Object bindingComponent
    ) {

        // With a null parent and attach set to false, the root comes back detached, and the caller
        // must add it to a hierarchy itself.
        return ViewDataBinding.inflateInternal(
            inflater,
            R.layout.certification_step0_fragment,
            null,
            false,
            bindingComponent
        );

    }

    public abstract void setCertificationVM(CertificationHandler value);
    public abstract void setProgressVM(CertificationViewModel value);

    @Nullable
    public CertificationHandler getCertificationVM() {
        return mCertificationVM;
    }

    @Nullable
    public CertificationViewModel getProgressVM() {
        return mProgressVM;
    }
}
