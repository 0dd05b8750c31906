package com.dalvivio;

import android.graphics.drawable.PictureDrawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

// Picture drawables need a software layer to render
public class SvgSoftwareLayerSetter implements RequestListener<PictureDrawable> {
    /**
     * The cast requires an ImageViewTarget. LAYER_TYPE_NONE restores default rendering after a
     * failure.
     */
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        ((ImageViewTarget) target).getView().setLayerType(View.LAYER_TYPE_NONE, null);
        return false;
    }

    /**
     * Returning false lets Glide still show the drawable.
     */
    public boolean onResourceReady(PictureDrawable drawable, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ((ImageViewTarget) target).getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
