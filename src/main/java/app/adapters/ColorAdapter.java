/*
 * Binding applies this wherever an int color meets a setter that takes a ColorStateList, wrapping
 * the color in a list that uses it for every state.
 */
package app.adapters;

import android.content.res.ColorStateList;

import androidx.databinding.BindingConversion;

/**
 * Binding conversion of a color int to the state list that tint attributes take.
 */
public class ColorAdapter {
    @BindingConversion
    public static ColorStateList toColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
