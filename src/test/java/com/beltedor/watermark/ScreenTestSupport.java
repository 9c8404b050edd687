package com.beltedor.watermark;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import io.reactivex.plugins.RxJavaPlugins;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: a clean app, idling the main looper, pictures in and out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenTestSupport {

    /**
     * The test application from RuntimeEnvironment. Subclasses use it as the context, and it is
     * the target of broadcasts and package-manager changes.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void cleanApp() {
        Utils.init(app);
        // Clearing the preferences stops a setting saved by one test from changing how the next
        // one behaves.
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        RxJavaPlugins.reset();
        System.clearProperty("camera.picture");
    }

    /**
     * Runs every task posted to the main looper up to now, including tasks that those tasks post.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds (background threads post to it), at most 10 s. */
    static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        // Each round idles, then sleeps 5 ms to give background threads time to post. The
        // condition is tested again after the deadline, so the "timed out" assertion fails only if
        // it still does not hold.
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** A JPEG of w x h: the top half one colour, the bottom half another. */
    File jpeg(int w, int h, int top, int bottom) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(bottom);
        Paint p = new Paint();
        p.setColor(top);
        // Only the top half gets the top colour: for h = 200, rows 0 to 99.
        new Canvas(b).drawRect(0, 0, w, h / 2f, p);
        File f = File.createTempFile("picture", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 keeps the decoded colours close to the ones drawn.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** Makes the app's cache folder a plain file, so that writing a picture there fails; a second call undoes it. */
    void toggleCacheFolder() throws Exception {
        // The first call moves the folder to "<cache>.away" and puts an empty file at the cache
        // path. The next call deletes that file and moves the folder back, so a test that toggles
        // should toggle again.
        File cache = app.getCacheDir(), away = new File(cache.getPath() + ".away");
        if (away.exists()) {
            assertTrue(cache.delete() && away.renameTo(cache));
        } else {
            assertTrue(cache.renameTo(away) && cache.createNewFile());
        }
    }

    /** After a failed write: the progress dialog is gone and a toast tells of it. */
    static void failureShown(String message) {
        idle();
        // Expects a dialog to have been shown during the test, as getLatestDialog is dereferenced
        // directly.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(message, toast());
    }

    static Bitmap decode(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static Bitmap bitmapOf(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    static boolean reddish(int c) {
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /** The toast text, also for utilcode's toasts with their own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        // Toasts with their own view have no text for ShadowToast. Their text is then read from
        // the android.R.id.message view, which needs a toast to have been shown.
        return text != null ? text : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Starts the activity that the given one started last, as the system would. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started intent is checked
        // once. The activity is built with that same intent, so its extras reach the new screen.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(i), i != null && type.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(type, i).setup().get();
    }
}
