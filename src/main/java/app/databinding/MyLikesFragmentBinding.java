/*
 * Declares the likes screen's binding: a list, a progress bar, an empty-state frame with its
 * message text, and an affinities view model slot. The subclass shows or hides the progress bar
 * from the model's loading state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;
import app.ixtalia.AffinitiesViewModel;

public abstract class MyLikesFragmentBinding extends ViewDataBinding {

  @NonNull
  public final ListView listView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout emptyContainer;

  @NonNull
  public final TextView txtEmpty;

  /**
   * This stays null until setViewModel stores a model; getViewModel returns whatever is stored.
   */
  @Bindable
  protected AffinitiesViewModel viewModel;

  /**
   * In the subclass, the frame passed as emptyContainer is slot 0, the layout's root view.
   */
  protected MyLikesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView listView, ProgressBar progressBar, FrameLayout emptyContainer, TextView txtEmpty) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
    this.progressBar = progressBar;
    this.emptyContainer = emptyContainer;
    this.txtEmpty = txtEmpty;
  }

  public abstract void setViewModel(@Nullable AffinitiesViewModel viewModel);

  @NonNull
  public static MyLikesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component; the overload below does the inflation.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MyLikesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and attachToRoot set to false, so the root comes back detached and the
    // caller must attach it.
    return inflateInternal(inflater, R.layout.my_likes_fragment, null, false, component);
  }

  @Nullable
  public AffinitiesViewModel getViewModel() {
    return viewModel;
  }
}
