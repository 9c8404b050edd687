/** Stand-in for the camera library's view: no real camera;
 *  a picture is the image file named by the system property "camera.picture", else a plain grey frame. */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.*;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import java.io.*;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    private final List<CameraListener> ls = new ArrayList<>();
    private boolean on;

    public CameraView(Context c, AttributeSet as) { super(c, as); }

    public void addCameraListener(CameraListener l) { ls.add(l); }
    public boolean isStarted() { return on; }
    public void start() { on = true; invalidate(); }
    public void stop() { on = false; invalidate(); }
    public void destroy() { stop(); ls.clear(); }

    /** Takes a picture: JPEG bytes handed to every listener on the main thread. */
    public void capturePicture() {
        if (!on) return;
        String p = System.getProperty("camera.picture");
        Bitmap bm;
        if (p != null) {
            try (InputStream in = new FileInputStream(p)) { bm = BitmapFactory.decodeStream(in); }
            catch (IOException x) { throw new RuntimeException(x); }
        } else {
            // Where the library returns what the camera captured, this paints a grey frame the
            // view's size, at least 1x1, so an unmeasured view still gives one.
            bm = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            bm.eraseColor(Color.GRAY);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
        final byte[] bs = o.toByteArray();
        new Handler(Looper.getMainLooper()).post(() -> { for (CameraListener l : new ArrayList<>(ls)) l.onPictureTaken(bs); });
    }

    @Override protected void onDraw(Canvas c) { if (on) c.drawColor(Color.DKGRAY); }
}
