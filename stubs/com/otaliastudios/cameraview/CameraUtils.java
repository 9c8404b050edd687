/** Stand-in for the camera library's picture decoder: JPEG bytes to a Bitmap, delivered on the main thread. */
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {
    public interface BitmapCallback { void onBitmapReady(Bitmap bitmap); }

    public static void decodeBitmap(byte[] source, final BitmapCallback callback) {
        // Decodes on the calling thread and ignores EXIF orientation; the library decodes
        // off-thread and applies the EXIF rotation.
        final Bitmap b = BitmapFactory.decodeByteArray(source, 0, source.length);
        new Handler(Looper.getMainLooper()).post(() -> callback.onBitmapReady(b));
    }
}
