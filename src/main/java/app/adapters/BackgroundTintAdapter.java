/*
 * Lets a binding expression tint any view's background. The call goes through ViewCompat so that
 * it is the same on every supported API level.
 */
package app.adapters;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.databinding.BindingAdapter;

/**
 * Binding adapter for {@code app:backgroundTint}: tints the view's background.
 */
public class BackgroundTintAdapter {
    @BindingAdapter("backgroundTint")
    public static void setBackgroundTint(View view, ColorStateList tint) {
        ViewCompat.setBackgroundTintList(view, tint);
    }
}
