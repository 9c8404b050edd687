/** Stand-in for the compression library's callback holder. */
package com.zxy.tiny;

import android.graphics.Bitmap;

public class b {
    public interface i { void a(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t); }
}
