/*
 * Gives the report-abuse screen typed access to the nine views of the report_abuse_activity layout
 * and holds the ReportViewModel bound to it. The static inflate methods inflate that layout with
 * no parent and without attaching it, and the constructor then stores each view in a final field
 * by position. The view model arrives through the abstract setHandler, which a concrete subclass
 * implements, and is read back with getHandler.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;

import report.ReportViewModel;
import androidx.annotation.Nullable;

/**
 * Base binding for the report-abuse screen. mReportHandler holds the view model set through
 * setHandler.
 */
public abstract class ReportAbuseBinding extends ViewDataBinding {
    public final RadioGroup reasonGroup;
    public final Button submitButton;
    public final EditText reasonInput;
    public final CoordinatorLayout coordinator;
    public final TextView titleText;
    public final TextView descriptionText;
    public final TextView ticketText;
    public final TextView footerText;
    public final TextView contactText;
    protected ReportViewModel mReportHandler;

    /**
     * The five trailing TextView parameters fill titleText, descriptionText, ticketText,
     * footerText and contactText strictly in that order.
     */
    protected ReportAbuseBinding(Object component, View root, int localFieldCount, RadioGroup radioGroup, Button button, EditText editText, CoordinatorLayout coordinatorLayout, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5) {
        super(component, root, localFieldCount);
        this.reasonGroup = radioGroup;
        this.submitButton = button;
        this.reasonInput = editText;
        this.coordinator = coordinatorLayout;
        this.titleText = textView;
        this.descriptionText = textView2;
        this.ticketText = textView3;
        this.footerText = textView4;
        this.contactText = textView5;
    }

    public static ReportAbuseBinding inflate(LayoutInflater inflater) {
        return ReportAbuseBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ReportAbuseBinding inflate(LayoutInflater layoutInflater, Object bindingComponent) {
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.report_abuse_activity, null, false, bindingComponent);
    }

    public abstract void setHandler(ReportViewModel viewModel);

    @Nullable
    public ReportViewModel getHandler() {
        // Returns the stored model, or null when none has been assigned; no view lookup is
        // involved.
        return mReportHandler;
    }
}
