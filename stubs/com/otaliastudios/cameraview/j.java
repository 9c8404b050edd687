/** Stand-in for the camera library's picture decoder: JPEG bytes to a Bitmap, delivered on the main thread. */
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class j {
    public interface a { void a(Bitmap bitmap); }

    public static void a(byte[] data, final a cb) {
        final Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
        new Handler(Looper.getMainLooper()).post(() -> cb.a(b));
    }
}
