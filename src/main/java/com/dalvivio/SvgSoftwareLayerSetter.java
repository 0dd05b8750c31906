package com.dalvivio;

import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

// Picture drawables need a software layer to render
public class SvgSoftwareLayerSetter implements RequestListener<PictureDrawable> {
    /**
     * The cast requires an ImageViewTarget. Type 0 is LAYER_TYPE_NONE, which restores default
     * rendering after a failure.
     */
    public boolean onLoadFailed(GlideException e, Object o, Target<PictureDrawable> target, boolean b) {
        ((ImageView) ((ImageViewTarget) target).getView()).setLayerType(0, null);
        return false;
    }

    /**
     * Type 1 is LAYER_TYPE_SOFTWARE. Returning false lets Glide still show the drawable.
     */
    public boolean onResourceReady(PictureDrawable drawable, Object o, Target<PictureDrawable> target, DataSource dataSource, boolean b) {
        ((ImageView) ((ImageViewTarget) target).getView()).setLayerType(1, null);
        return false;
    }
}
