/*
 * Every request goes through ExoPlayer's DefaultHttpDataSource, and the Call.Factory passed to
 * Factory is ignored, unlike ExoPlayer's OkHttp extension, which sends requests through that
 * OkHttp client.
 */
package com.google.android.exoplayer2.ext.okhttp;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import okhttp3.Call;

/**
 * Stand-in for ExoPlayer's OkHttp extension (extension-okhttp is not served): its Factory hands
 * the loading on to ExoPlayer's own DefaultHttpDataSource.
 */
public final class OkHttpDataSource {

    private OkHttpDataSource() {
    }

    public static final class Factory implements HttpDataSource.Factory {
        private final DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();

        public Factory(Call.Factory callFactory) {
        }

        public Factory setTransferListener(@Nullable TransferListener transferListener) {
            httpFactory.setTransferListener(transferListener);
            return this;
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            httpFactory.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }

        @Override
        public HttpDataSource createDataSource() {
            return httpFactory.createDataSource();
        }
    }
}
