/*
 * Makes Glide hand out WatermarkRequestBuilder objects and keep WatermarkRequestOptions as its
 * stored options. The as() override is where every builder is made. The asBitmap, asGif,
 * asDrawable, asFile, download and load overloads call Glide's RequestManager, whose versions
 * build through as(), and only narrow the result type with a cast. Options stored through
 * setOptions pass through setRequestOptions, which wraps plain RequestOptions so they keep the
 * watermark subclass type.
 */
package com.beltedor.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequestManager extends RequestManager {

    /**
     * Adds no state of its own; lifecycle, tree node and context are handed unchanged to
     * RequestManager, which does all the wiring.
     */
    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> WatermarkRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed builder starts here. The class names the decoded resource (Bitmap,
        // GifDrawable, Drawable or File), and glide, this manager and context are passed to the
        // builder unchanged.
        return new WatermarkRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions toApply) {
        // Delegates to applyOptions so the Glide name and the typed name share one path. Callers
        // who want to keep chaining on a GlideRequestManager call applyOptions directly.
        return applyOptions(toApply);
    }

    @NonNull
    public GlideRequestManager applyOptions(@NonNull RequestOptions toApply) {
        // The cast holds because RequestManager's version returns the manager it was called on,
        // which is this instance.
        return (GlideRequestManager) super.applyDefaultRequestOptions(toApply);
    }

    @Override
    @NonNull
    public RequestManager setDefaultRequestOptions(@NonNull RequestOptions toSet) {
        // Same split as applyDefaultRequestOptions: the Glide signature forwards to the typed
        // setOptions.
        return setOptions(toSet);
    }

    @NonNull
    public GlideRequestManager setOptions(@NonNull RequestOptions toSet) {
        return (GlideRequestManager) super.setDefaultRequestOptions(toSet);
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Bitmap> asBitmap() {
        // RequestManager.asBitmap builds through the overridden as() and then applies bitmap
        // decode options. The object is therefore already a WatermarkRequestBuilder, and the cast
        // only narrows the static type.
        return ((WatermarkRequestBuilder<Bitmap>) super.asBitmap());
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<GifDrawable> asGif() {
        return ((WatermarkRequestBuilder<GifDrawable>) super.asGif());
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Drawable> asDrawable() {
        return ((WatermarkRequestBuilder<Drawable>) super.asDrawable());
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload goes through asDrawable and then sets the model, so the result is
        // that same WatermarkRequestBuilder<Drawable>. A null model is passed on to Glide
        // unchanged.
        return ((WatermarkRequestBuilder<Drawable>) super.load(bitmap));
    }



    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (WatermarkRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Drawable> load(@Nullable String string) {
        return (WatermarkRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (WatermarkRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Drawable> load(@Nullable File file) {
        return (WatermarkRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Drawable> load(@DrawableRes @RawRes @Nullable Integer i) {
        // Takes an Android resource id, marked as either a drawable or a raw resource.
        return (WatermarkRequestBuilder<Drawable>) super.load(i);
    }

    @Deprecated
    @Override
    @CheckResult
    public WatermarkRequestBuilder<Drawable> load(@Nullable URL url) {
        return (WatermarkRequestBuilder<Drawable>) super.load(url);
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
        return (WatermarkRequestBuilder<Drawable>) super.load(bytes);
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<Drawable> load(@Nullable Object o) {
        return (WatermarkRequestBuilder<Drawable>) super.load(o);
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<File> downloadOnly() {
        // downloadOnly, download and asFile return File builders. These give back the cached
        // source file instead of a decoded image.
        return (WatermarkRequestBuilder<File>) super.downloadOnly();
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<File> download(@Nullable Object o) {
        return (WatermarkRequestBuilder<File>) super.download(o);
    }

    @Override
    @CheckResult
    @NonNull
    public WatermarkRequestBuilder<File> asFile() {
        return (WatermarkRequestBuilder<File>) super.asFile();
    }

    // The stored options are always a WatermarkRequestOptions instance.
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that are already WatermarkRequestOptions are stored as they are. Any other
        // RequestOptions are first copied onto a fresh WatermarkRequestOptions through applyFrom,
        // so the stored type stays the subclass.
        if (!(toSet instanceof WatermarkRequestOptions)) {
            toSet = new WatermarkRequestOptions().applyFrom(toSet);
        }
        super.setRequestOptions(toSet);
    }
}
