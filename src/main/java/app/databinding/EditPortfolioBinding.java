/*
 * Declares the typed view references and the view-model slot for the edit_portfolio_activity
 * layout; EditPortfolioBindingImpl fills them from the inflated view tree and implements
 * setViewModel. Inflation goes through ViewDataBinding with no parent. The fields are final, so
 * each binding stays tied to the one view tree it was built from. Once callers set an
 * EditPortfolioViewModel, the subclass drives the progress bar and the click handlers from it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel;
import androidx.annotation.Nullable;

public abstract class EditPortfolioBinding extends ViewDataBinding {
  public final ScrollView ScrollView01;

  public final AppCompatImageView crossImageView;

  public final AppCompatImageView filterImageView;

  public final RecyclerView privatePicturesRecyclerView;

  public final ProgressBar progressBar;

  public final RecyclerView publicPicturesRecyclerView;

  public final CoordinatorLayout rootLayout;

  public final TextView textView;

  public final TextView textView4;

  public final TextView textView5;

  public final TextView textView6;

  public final View view2;

  public final View view3;

  /**
   * Written by EditPortfolioBindingImpl.setViewModel and read there on each rebind and click.
   * While it is null, clicks do nothing and the progress bar stays hidden.
   */
  protected EditPortfolioViewModel mViewModel;

  protected EditPortfolioBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ScrollView ScrollView01, AppCompatImageView crossImageView, AppCompatImageView filterImageView,
      RecyclerView privatePicturesRecyclerView, ProgressBar progressBar,
      RecyclerView publicPicturesRecyclerView, CoordinatorLayout rootLayout, TextView textView,
      TextView textView4, TextView textView5, TextView textView6, View view2, View view3) {
    // The local field count sets how many observable values the base class can track; the subclass
    // passes 1, for the loading LiveData.
    super(_bindingComponent, _root, _localFieldCount);
    this.ScrollView01 = ScrollView01;
    this.crossImageView = crossImageView;
    this.filterImageView = filterImageView;
    this.privatePicturesRecyclerView = privatePicturesRecyclerView;
    this.progressBar = progressBar;
    this.publicPicturesRecyclerView = publicPicturesRecyclerView;
    this.rootLayout = rootLayout;
    this.textView = textView;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.view2 = view2;
    this.view3 = view3;
  }

  public abstract void setViewModel(EditPortfolioViewModel viewModel);

  /**
   * Passes the default binding component on.
   */
  public static EditPortfolioBinding inflate(LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static EditPortfolioBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    // Inflates detached from any parent; the caller attaches the returned binding's root view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.edit_portfolio_activity, null, false, component);
  }

  @Nullable
  public EditPortfolioViewModel getViewModel() {
    return mViewModel;
  }
}
