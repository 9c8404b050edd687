/*
 * Hands out typed request managers; the cast holds because GeneratedAppGlideModuleImpl's factory
 * makes every Glide request manager a GlideRequestManager.
 */
package com.beltedor.watermark;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide API: the request manager it returns builds WatermarkRequestBuilder.
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequestManager with(@NonNull FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }
}
