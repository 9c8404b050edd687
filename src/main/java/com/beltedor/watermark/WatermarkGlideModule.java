/*
 * GeneratedAppGlideModuleImpl holds one instance and forwards every module call to it, including
 * the false manifest-parsing answer.
 */
package com.beltedor.watermark;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's defaults, without manifest parsing.
 */
public final class WatermarkGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
