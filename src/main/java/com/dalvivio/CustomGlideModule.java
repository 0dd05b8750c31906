/*
 * Sets up Glide for the app in two steps. SVG support: an InputStream is decoded into an SVG by
 * SvgDecoder, and SvgDrawableTranscoder turns that SVG into a PictureDrawable. Network loads:
 * GlideUrl models are fetched through OkHttp.
 */
package com.dalvivio;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@com.bumptech.glide.annotation.GlideModule
public class CustomGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry
                .register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());

        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(okHttpClient);
        // replace, unlike append, removes the stock GlideUrl-to-InputStream loaders, so this
        // OkHttp-backed factory becomes the one used for URL loads.
        registry.replace(GlideUrl.class, InputStream.class, factory);
    }
}
