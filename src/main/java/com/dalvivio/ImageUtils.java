/*
 * Static helpers that start Glide requests through GlideApp: they load a URL into an ImageView
 * (SVG or raster, chosen by the URL text) or into a view's background, fetch it into the disk
 * cache ahead of time, show it only if already cached, and clear caches. Requests are
 * asynchronous, so each call returns once the request is queued, and results reach the view
 * through its target or listener.
 */
package com.dalvivio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class ImageUtils {
    /**
     * Null URLs are ignored. Any URL containing ".svg" anywhere, such as "a.svg?x=1", takes the
     * SVG path. Everything else is fitted with no rounding and no callback.
     */
    public static void runLoadURLToImageView(Context context, String url, ImageView iv) {
        if (url == null) {
            return;
        }
        if (url.contains(".svg")) {
            runLoadSVGURLToImageView(context, url, iv);
            return;
        }
        runLoadURLToImageView(context, url, iv, null, 0);
    }

    /**
     * A nonzero borderRadius rounds the fitted image by that many pixels. afterLoading runs only
     * after a successful load, never on failure.
     */
    public static void runLoadURLToImageView(Context context, String url, final ImageView iv, final Runnable afterLoading, int borderRadius) {
        try {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            if (borderRadius != 0) {
                options = options.fitCenter();
                // Fits first, then rounds, keeping the options built above.
                options = options.transforms(new FitCenter(), new RoundedCorners(borderRadius));
            } else {
                options = options.fitCenter();
            }
            GlideUrl glideUrl = new GlideUrl(url);
            // Both listener methods return false, so Glide still delivers the result to iv; the
            // listener only observes.
            GlideApp.with(context).load(glideUrl).apply(options).listener(new RequestListener<Drawable>() {
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (afterLoading != null) {
                        afterLoading.run();
                    }
                    return false;
                }
            }).into(iv);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Without a radius the image is used untransformed. With one, it is center-cropped and then
     * rounded, and the cast truncates the radius, so 12.7 becomes 12 pixels.
     */
    public static void runLoadURLToViewBackground(Context context, String url, final View layout, float borderRadius) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        if (borderRadius != 0.0f) {
            options = options.transforms(new CenterCrop(), new RoundedCorners((int) borderRadius));
        }
        GlideApp.with(context).load(url).apply(options).into(new SimpleTarget<Drawable>() {
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // setBackground exists from API 16; on older versions, or with a null layout, the
                // loaded drawable is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && layout != null) {
                    layout.setBackground(resource);
                }
            }
        });
    }

    public static void runPreloadImageByUrl(Context context, String url) {
        try {
            // The source is only fetched into the disk cache and is never decoded for a view.
            GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().fitCenter()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * onlyRetrieveFromCache forbids a network fetch, so a URL missing from the memory and disk
     * caches fails instead of downloading.
     */
    public static void runLoadURLToImageViewFromCache(Context context, String url, ImageView iv) {
        GlideUrl image = new GlideUrl(url);
        GlideApp.with(context)
                .load(image)
                .onlyRetrieveFromCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(iv);
    }


    /**
     * Requesting PictureDrawable selects a decode path ending in that class, such as
     * SvgDrawableTranscoder's step. SvgSoftwareLayerSetter switches the view's layer type on
     * success and on failure.
     */
    public static void runLoadSVGURLToImageView(Context context, String url, ImageView iv) {
        GlideApp.with(context).as(PictureDrawable.class).transition(DrawableTransitionOptions.withCrossFade()).listener(new SvgSoftwareLayerSetter()).load(Uri.parse(url)).into(iv);
    }

    /**
     * Unlike the other helpers this is an instance method; Glide requires clearMemory to run on
     * the main thread.
     */
    public void clearCache(Context context) {
        GlideApp.with(context);
        GlideApp.get(context).clearMemory();
        File target = Glide.getPhotoCacheDir(context);
        // Only files directly inside the photo cache directory are deleted, and each delete result
        // is ignored.
        if (target.isDirectory()) {
            for (File file : target.listFiles()) {
                file.delete();
            }
        }
    }
}
