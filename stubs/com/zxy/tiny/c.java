/** Stand-in for the image compression library (obfuscated names kept as the app calls them):
 *  c.a().a(bitmap).b().a(options).a(callback) writes the bitmap as a JPEG file. */
package com.zxy.tiny;

import android.graphics.*;
import android.os.Handler;
import android.os.Looper;
import com.blankj.utilcode.util.Utils;
import java.io.*;

public class c {
    private static final c I = new c();
    public static c a() { return I; }
    public Src a(Bitmap b) { return new Src(b); }

    /** Options: e quality, f keep size, else c x d; h output path. */
    public static class c_2 { public int e = 76, c, d; public boolean f; public String h; }

    public static class Src {
        final Bitmap s;
        Src(Bitmap s) { this.s = s; }
        public Req b() { return new Req(s); }
    }

    public static class Req {
        final Bitmap s;
        c_2 o = new c_2();
        Req(Bitmap s) { this.s = s; }
        public Req a(c_2 o) { this.o = o; return this; }

        /** Compresses now; the result is posted to the main thread. */
        public void a(final b.i cb) {
            Handler h = new Handler(Looper.getMainLooper());
            try {
                Bitmap bm = o.f ? s : Bitmap.createScaledBitmap(s, o.c, o.d, true);
                File out = o.h != null ? new File(o.h) : File.createTempFile("tiny", ".jpg", Utils.getApp().getCacheDir());
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) { bm.compress(Bitmap.CompressFormat.JPEG, o.e, os); }
                final Bitmap r;
                try (InputStream in = new FileInputStream(out)) { r = BitmapFactory.decodeStream(in); }
                h.post(() -> cb.a(true, r, out.getPath(), null));
            } catch (Throwable t) {
                h.post(() -> cb.a(false, null, null, t));
            }
        }
    }
}
