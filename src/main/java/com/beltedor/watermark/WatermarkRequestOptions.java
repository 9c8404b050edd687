/*
 * Typed request options; applyFrom merges another RequestOptions into these and returns the result
 * cast back to WatermarkRequestOptions.
 */
package com.beltedor.watermark;

import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options GlideRequestManager keeps.
 */
public final class WatermarkRequestOptions extends RequestOptions {

    @NonNull
    public WatermarkRequestOptions applyFrom(@NonNull RequestOptions other) {
        return (WatermarkRequestOptions) apply(other);
    }
}
