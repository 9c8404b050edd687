/*
 * Sits in Glide's own package so it can override the package-private hooks; every option and
 * component call goes to one WatermarkGlideModule, and the factory below makes each request
 * manager a GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.beltedor.watermark.GlideRequestManager;
import com.beltedor.watermark.WatermarkGlideModule;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * Glide's generated-API hook, written by hand: Glide finds this class by name, applies the app's
 * module through it and builds GlideRequestManager for every Glide.with(...).
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final WatermarkGlideModule appGlideModule = new WatermarkGlideModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // WatermarkGlideModule overrides neither this call nor the next, so Glide keeps its
        // default options and components.
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Excludes no module classes.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A constructor reference matching the factory's build signature; GlideApp.with's cast
        // depends on it.
        return GlideRequestManager::new;
    }
}
