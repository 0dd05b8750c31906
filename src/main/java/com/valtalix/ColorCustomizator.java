/*
 * Uses DrawableHelper's chained calls to tint the given drawable resource red and apply the result
 * to the ImageView.
 */
package com.valtalix;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

public class ColorCustomizator {
    public static void customColorTintForSVGImageView(Context context, final ImageView imageView, int imageResource) {
        DrawableHelper.withContext(context)
                .withColor(Color.RED)
                .withDrawable(imageResource) // the drawable resource id
                .tint()
                .applyTo(imageView);
    }
}
