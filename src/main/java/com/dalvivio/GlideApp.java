package com.dalvivio;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point to Glide that returns GlideRequests, as Glide's annotation processor would generate
 * it. The cast holds because com.bumptech.glide.GeneratedAppGlideModuleImpl gives Glide a
 * factory that builds GlideRequests.
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
