/*
 * Exposes the widgets of the filter screen layout as public final fields, filled once by the
 * protected constructor that a concrete subclass calls with the inflated root. It declares no
 * binding variables, setters or getters, so it only gives typed access to the views. The static
 * inflate overloads turn the layout resource into an instance through ViewDataBinding with no
 * parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;

/**
 * Data binding base class for {@code filter_activity.xml}.
 */
public abstract class FilterActivityBinding extends ViewDataBinding
        {

    // ─── View Declarations ───────────────────────────────────────────────────
    public final FrameLayout contentFrame;

    public final Spinner spinner;

    public final SeekBar seekBar;

    public final CoordinatorLayout coordinatorLayout;

    public final ToggleButton toggleAll;

    public final ToggleButton toggleFree;

    public final ToggleButton toggleRecent;

    public final ToggleButton toggleNear;

    public final ToggleButton toggleOnline;

    public final TextView ageLabel;

    public final TextView distanceLabel;

    public final TextView priceLabel;

    public final TextView resultsLabel;

    // ─── Constructor ─────────────────────────────────────────────────────────
    protected FilterActivityBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            FrameLayout contentFrame,
            SeekBar seekBar,
            CoordinatorLayout coordinatorLayout,
            Spinner spinner,
            ToggleButton toggleAll,
            ToggleButton toggleFree,
            ToggleButton toggleRecent,
            ToggleButton toggleNear,
            ToggleButton toggleOnline,
            TextView priceLabel,
            TextView ageLabel,
            TextView distanceLabel,
            TextView resultsLabel
            ) {
        // The constructor parameters do not follow the field declaration order: after the spinner
        // come the five toggles, then priceLabel, ageLabel, distanceLabel and resultsLabel. Each
        // value is stored by name, so a caller must pass the views in parameter order or the
        // labels end up swapped.
        super(bindingComponent, root, localFieldCount);

        this.contentFrame = contentFrame;

        this.seekBar = seekBar;

        this.coordinatorLayout = coordinatorLayout;

        this.spinner = spinner;

        this.toggleAll = toggleAll;

        this.toggleFree = toggleFree;

        this.toggleRecent = toggleRecent;

        this.toggleNear = toggleNear;

        this.toggleOnline = toggleOnline;

        this.priceLabel = priceLabel;

        this.distanceLabel = distanceLabel;

        this.ageLabel = ageLabel;

        this.resultsLabel = resultsLabel;

    }

    // ─── Static Inflate Methods ─────────────────────────────────────────────

    public static FilterActivityBinding inflate(LayoutInflater inflater) {
        // Same as the two-argument overload, using DataBindingUtil's default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FilterActivityBinding inflate(
            LayoutInflater inflater,
            Object bindingComponent
    ) {

        // With a null parent and attach set to false, the returned root is not attached to
        // anything, and the caller is responsible for adding it to a window or container.
        return ViewDataBinding.inflateInternal(
            inflater,
            R.layout.filter_activity,
            null,
            false,
            bindingComponent
        );

    }

        }
