/*
 * Exposes the play/pause image, progress bar, video view and root layout of the video play screen
 * as final fields, filled in once by the generated subclass. Instances come from inflate, which
 * passes the default binding component to inflateWithComponent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;

public abstract class VideoPlayBinding extends ViewDataBinding {
    public final ImageView playPauseButton;
    public final ProgressBar progressBar;
    public final CoordinatorLayout coordinatorLayout;
    public final VideoView videoView;

    protected VideoPlayBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView playPauseButton
        , ProgressBar progressBar
        , CoordinatorLayout coordinatorLayout
        , VideoView videoView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.playPauseButton = playPauseButton;
        this.progressBar = progressBar;
        this.coordinatorLayout = coordinatorLayout;
        this.videoView = videoView;
    }
    /**
     * Passes the default binding component on.
     */
    public static VideoPlayBinding inflate(LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static VideoPlayBinding inflateWithComponent(LayoutInflater inflater, Object bindingComponent) {
        // Uses R.layout.video_play_activity with a null parent and attach false, so the returned
        // root is not yet in any view hierarchy.
        return inflateInternal(inflater, R.layout.video_play_activity, null, false, bindingComponent);
    }
}
