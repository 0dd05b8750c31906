package com.dalvivio;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests keeps as its defaults; Glide's annotation processor would
 * generate it.
 */
public final class GlideOptions extends RequestOptions {
}
