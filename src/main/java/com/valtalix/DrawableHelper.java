package com.valtalix;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Fluent tint builder: withContext, withColor (a colour value), withDrawable (a resource id),
 * tint, then applyTo.
 */
public class DrawableHelper {
    private final Context context;
    private int color;
    private Drawable drawable;

    public DrawableHelper(Context context) {
        this.context = context;
    }

    public static DrawableHelper withContext(Context context) {
        return new DrawableHelper(context);
    }

    public DrawableHelper withColor(int color) {
        this.color = color;
        return this;
    }

    public DrawableHelper withDrawable(int drawableRes) {
        drawable = ContextCompat.getDrawable(context, drawableRes);
        return this;
    }

    /**
     * Tints a mutated copy, so other users of the same drawable resource keep their colours.
     */
    public DrawableHelper tint() {
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public void applyTo(ImageView imageView) {
        imageView.setImageDrawable(drawable);
    }
}
