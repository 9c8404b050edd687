package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the share SDK's image; the text share chooser carries no image, so it holds nothing. */
public class UMImage {
    public UMImage(Context context, int resId) {}
}
