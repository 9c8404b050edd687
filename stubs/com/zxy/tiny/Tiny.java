/** Stand-in for the image compression library:
 *  Tiny.getInstance().source(bitmap).asFile().withOptions(options).compress(callback) writes the bitmap as a JPEG file. */
package com.zxy.tiny;

import android.graphics.*;
import android.os.Handler;
import android.os.Looper;
import com.blankj.utilcode.util.Utils;
import com.zxy.tiny.callback.FileWithBitmapCallback;
import java.io.*;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    public static Tiny getInstance() { return INSTANCE; }
    public BitmapCompressEngine source(Bitmap b) { return new BitmapCompressEngine(b); }

    /** Without isKeepSampling the output is scaled to width x height; outfile is the output path. */
    public static class FileCompressOptions { public int quality = 76, width, height; public boolean isKeepSampling; public String outfile; }

    public static class BitmapCompressEngine {
        final Bitmap s;
        BitmapCompressEngine(Bitmap s) { this.s = s; }
        public FileCompressEngine asFile() { return new FileCompressEngine(s); }
    }

    public static class FileCompressEngine {
        final Bitmap s;
        FileCompressOptions o = new FileCompressOptions();
        FileCompressEngine(Bitmap s) { this.s = s; }
        public FileCompressEngine withOptions(FileCompressOptions o) { this.o = o; return this; }

        /** Compresses now; the result is posted to the main thread. */
        public void compress(final FileWithBitmapCallback cb) {
            Handler h = new Handler(Looper.getMainLooper());
            try {
                // Width and height are used as given, so leaving both at 0 makes
                // createScaledBitmap throw and the callback report failure. The library instead
                // picks its own size when both are 0.
                Bitmap bm = o.isKeepSampling ? s : Bitmap.createScaledBitmap(s, o.width, o.height, true);
                File out = o.outfile != null ? new File(o.outfile) : File.createTempFile("tiny", ".jpg", Utils.getApp().getCacheDir());
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) { bm.compress(Bitmap.CompressFormat.JPEG, o.quality, os); }
                final Bitmap r;
                try (InputStream in = new FileInputStream(out)) { r = BitmapFactory.decodeStream(in); }
                h.post(() -> cb.callback(true, r, out.getPath(), null));
            } catch (Throwable t) {
                h.post(() -> cb.callback(false, null, null, t));
            }
        }
    }
}
