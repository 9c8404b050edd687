/*
 * Adds nothing to RequestBuilder beyond its type, so each request behaves as a plain Glide
 * request.
 */
package com.beltedor.watermark;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The RequestBuilder that GlideRequestManager builds for every request.
 */
public class WatermarkRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only classes in this package, such as GlideRequestManager, can create
     * one.
     */
    WatermarkRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
