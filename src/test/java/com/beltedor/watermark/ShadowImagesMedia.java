/*
 * Replaces MediaStore.Images.Media.getBitmap under Robolectric. The content resolver opens the
 * Uri's stream and BitmapFactory decodes it, so the app gets the picked file's real pixels. An
 * unreadable Uri throws from openInputStream, and data that does not decode gives null.
 */
package com.beltedor.watermark;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part (robolectric.properties names it): Robolectric's own MediaStore.Images.Media
 * hands back a blank 100x100 bitmap; this one reads the image, as the platform does.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
