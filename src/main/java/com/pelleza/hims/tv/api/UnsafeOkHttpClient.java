package com.pelleza.hims.tv.api;

import okhttp3.OkHttpClient;

/**
 * A client builder for the hotel's https server. It keeps the platform's certificate and host name
 * checks, as the socket.io connection in NetworkService does.
 */
public class UnsafeOkHttpClient {
    public static OkHttpClient.Builder getUnsafeOkHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }
}
