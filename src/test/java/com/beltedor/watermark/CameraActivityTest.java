/*
 * Robolectric tests of the capture screen: start builds CameraActivity from the launcher intent
 * with a generated picture path, and each test drives it through clicks, popup entries, activity
 * results and synthetic touches. The tests then check view visibility, the shown bitmaps, the
 * camera state and the activity started next. Every click is followed by idle() before anything is
 * asserted.
 */
package com.beltedor.watermark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.beltedor.watermark.popup.GifPopup;
import com.beltedor.watermark.popup.ModePopup;
import com.blankj.utilcode.util.SPUtils;
import com.otaliastudios.cameraview.CameraView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CameraActivityTest extends ScreenTestSupport {

    /**
     * Set by start and used by every view lookup, so each test calls start first.
     */
    private CameraActivity a;

    private CameraActivity start(File picture) {
        // The path goes into camera.picture before the activity is built; later checks expect this
        // file as the photo taken, e.g. width 300.
        System.setProperty("camera.picture", picture.getPath());
        // Resolving the launch intent also proves that CameraActivity is the app's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the camera is live when start returns.
        a = Robolectric.buildActivity(CameraActivity.class, launch).setup().get();
        return a;
    }

    private <T extends View> T view(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private CameraView camera() {
        return view(R.id.cv_picture);
    }

    /** A photo in single mode, with the gesture GIF already seen. */
    private void singlePhoto() throws Exception {
        // With config_show_gif already true, the shutter raises no gesture GIF popup, as the
        // retake in the GIF test checks.
        SPUtils.getInstance().put("config_show_gif", true);
        start(jpeg(300, 400, Color.RED, Color.RED));
        click(R.id.iv_picture);
    }

    @Test
    public void launcherStartsTheCamera() throws Exception {
        start(jpeg(300, 400, Color.RED, Color.RED));
        assertTrue(camera().isStarted());
    }

    @Test
    public void shutterShowsThePhotoAndTheGestureGifOnce() throws Exception {
        // Rx computation timers now run on virtual time, so the GIF's auto-close can be driven
        // without real waiting.
        TestScheduler timer = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        start(jpeg(300, 400, Color.RED, Color.RED));
        click(R.id.iv_picture);
        ImageView single = view(R.id.iv_single);
        assertEquals(View.VISIBLE, single.getVisibility());
        // Width 300 equals the picture's width, so the photo is shown at its own size.
        assertEquals(300, bitmapOf(single).getWidth());
        assertEquals(View.VISIBLE, view(R.id.tv_next).getVisibility());
        assertFalse(camera().isStarted());

        // With config_show_gif unset, the first shot shows the gesture GIF.
        GifPopup gif = (GifPopup) popup();
        assertTrue(gif.isShowing());
        // Tapping tv_pass closes the GIF and stores config_show_gif as true.
        gif.getContentView().findViewById(R.id.tv_pass).performClick();
        idle();
        assertFalse(gif.isShowing());
        assertTrue(SPUtils.getInstance().getBoolean("config_show_gif"));
        click(R.id.tv_retake);
        click(R.id.iv_picture);
        // popup() still returns the same object, so the second shot showed no new GIF popup.
        assertSame(gif, popup());

        // without the preference it shows again, and closes by itself after 6 s of the GIF
        SPUtils.getInstance().clear();
        click(R.id.tv_retake);
        click(R.id.iv_picture);
        GifPopup again = (GifPopup) popup();
        ImageView gifView = again.getContentView().findViewById(R.id.iv_gif);
        idleUntil(() -> gifView.getDrawable() != null);
        // Each poll adds one virtual second, so a popup that closes at 6 s takes six polls and
        // leaves timer.now at 6.
        idleUntil(() -> {
            timer.advanceTimeBy(1, TimeUnit.SECONDS);
            return !again.isShowing();
        });
        assertTrue(timer.now(TimeUnit.SECONDS) >= 6);
    }

    @Test
    public void modePopupSwitchesLayouts() throws Exception {
        start(jpeg(300, 400, Color.RED, Color.RED));
        click(R.id.tv_choose_mode);
        PopupWindow mode = popup();
        assertTrue(mode instanceof ModePopup && mode.isShowing());
        // No idle follows this click: the layout switch and the dismiss are expected to finish
        // within performClick.
        mode.getContentView().findViewById(R.id.tv_double).performClick();
        assertFalse(mode.isShowing());
        assertEquals(View.VISIBLE, view(R.id.cl_double).getVisibility());
        assertEquals(View.GONE, view(R.id.cl_single).getVisibility());
        click(R.id.tv_choose_mode);
        mode.getContentView().findViewById(R.id.tv_single).performClick();
        assertEquals(View.VISIBLE, view(R.id.cl_single).getVisibility());
        assertEquals(View.GONE, view(R.id.cl_double).getVisibility());
    }

    @Test
    public void doublePhotoCropsEachHalfAndJoinsThem() throws Exception {
        SPUtils.getInstance().put("config_show_gif", true);
        // Two colours, so the checks below can tell the top crop (expected red) from the bottom
        // crop (expected blue).
        start(jpeg(320, 640, Color.RED, Color.BLUE));
        click(R.id.tv_choose_mode);
        popup().getContentView().findViewById(R.id.tv_double).performClick();
        click(R.id.iv_picture);
        ImageView top = view(R.id.iv_top);
        Bitmap topCrop = bitmapOf(top);
        View mask = view(R.id.view_mask_top), parent = view(R.id.cl_double);
        // The crop height is the photo's 640 px scaled by the mask window's share of cl_double,
        // with padding taken off both ends: a 500 px mask with 20 px padding in a 1000 px layout
        // gives 640*460/1000 = 294 by integer division.
        assertEquals(640 * (mask.getHeight() - 2 * mask.getPaddingTop()) / parent.getHeight(), topCrop.getHeight());
        // Red near both the first and the last row shows that the top crop came wholly from the
        // red part.
        assertTrue(reddish(topCrop.getPixel(topCrop.getWidth() / 2, 2)));
        assertTrue(reddish(topCrop.getPixel(topCrop.getWidth() / 2, topCrop.getHeight() - 3)));
        assertEquals(View.GONE, view(R.id.tv_next).getVisibility());

        // Tapping the bottom filter makes the bottom half the next target; the top filter then
        // shows.
        click(R.id.view_filter_bottom);
        assertEquals(View.VISIBLE, view(R.id.view_filter_top).getVisibility());
        click(R.id.iv_picture);
        Bitmap bottomCrop = bitmapOf(view(R.id.iv_bottom));
        assertEquals(topCrop.getHeight(), bottomCrop.getHeight());
        for (int y : new int[] {2, bottomCrop.getHeight() - 3}) {
            int c = bottomCrop.getPixel(bottomCrop.getWidth() / 2, y);
            // Thresholds rather than exact values tolerate small colour drift; the hex string
            // names the pixel if the check fails.
            assertTrue(Integer.toHexString(c), Color.blue(c) > 200 && Color.red(c) < 60);
        }
        assertEquals(View.VISIBLE, view(R.id.tv_next).getVisibility());

        click(R.id.tv_next);
        // peek leaves the started intent queued, so next(...) below can still find it.
        String path = shadowOf(a).peekNextStartedActivity().getStringExtra("extra_data");
        Bitmap joined = decode(path);
        View bottom = view(R.id.iv_bottom);
        int divider = (int) a.getResources().getDimension(R.dimen.photo_divider);
        // The joined height is the two views' heights plus the divider, the joinBitmap rule
        // applied to view-sized halves.
        assertEquals(top.getHeight() + divider + bottom.getHeight(), joined.getHeight());
        assertTrue(reddish(joined.getPixel(joined.getWidth() / 2, top.getHeight() / 2)));
        next(a, MarkSettingActivity.class);
    }

    @Test
    public void albumPutsThePickedImageInTheActiveViewOrToastsARefusal() throws Exception {
        start(jpeg(300, 400, Color.RED, Color.RED));
        click(R.id.tv_album);
        ShadowActivity shadow = shadowOf(a);
        // The first album tap is expected to raise a permission request, captured as an activity
        // started for result.
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        // Answering with result -1, PackageManager.PERMISSION_DENIED, refuses the storage
        // permission.
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {-1}));
        idle();
        assertEquals("需要权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());

        // Granting the permission up front lets the next tap go straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.tv_album);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker result carries a file URI to a new 200x100 picture.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(200, 100, Color.RED, Color.RED))));
        ImageView single = view(R.id.iv_single);
        // Polls until the picked image is set on the view before checking visibility.
        idleUntil(() -> single.getDrawable() != null);
        assertEquals(View.VISIBLE, single.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_next).getVisibility());
        assertFalse(camera().isStarted());

        // in double mode, next waits for the second half
        click(R.id.tv_choose_mode);
        popup().getContentView().findViewById(R.id.tv_double).performClick();
        click(R.id.tv_album);
        pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(200, 100, Color.RED, Color.RED))));
        ImageView top = view(R.id.iv_top);
        idleUntil(() -> top.getDrawable() != null);
        assertEquals(View.GONE, view(R.id.tv_next).getVisibility());
    }

    private void touch(View v, int action, float... xy) {
        // xy holds x, y pairs, one pair per pointer; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down and event time are equal; the trailing arguments are metaState, buttonState, x and
        // y precision 1, then device, edge flags, source and flags, all zero.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomsAndRotatesAndOriginalRestores() throws Exception {
        singlePhoto();
        ImageView single = view(R.id.iv_single);
        float[] fitted = new float[9], now = new float[9];
        single.getImageMatrix().getValues(fitted);
        float cx = single.getWidth() / 2f, cy = single.getHeight() / 2f;
        touch(single, MotionEvent.ACTION_DOWN, cx - 40, cy);
        // POINTER_DOWN with index 1 shifted into the action adds the second finger, while the
        // first stays at its down point.
        touch(single, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 40, cy, cx + 40, cy);
        // The span goes from 80 px flat to about 144 px at 34 degrees, then 172 px at 54 degrees:
        // the fingers spread by about 2.15 and turn.
        touch(single, MotionEvent.ACTION_MOVE, cx - 60, cy - 40, cx + 60, cy + 40);
        touch(single, MotionEvent.ACTION_MOVE, cx - 50, cy - 70, cx + 50, cy + 70);
        single.getImageMatrix().getValues(now);
        // A turn puts -scale*sin(angle) in MSKEW_X, so only a real rotation lifts it above 0.1.
        assertTrue(Math.abs(now[Matrix.MSKEW_X]) > 0.1f);
        assertEquals(View.VISIBLE, view(R.id.btn_original).getVisibility());
        touch(single, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 50, cy - 70, cx + 50, cy + 70);
        touch(single, MotionEvent.ACTION_UP, cx - 50, cy - 70);

        click(R.id.btn_original);
        // One simulated second on the main looper lets the restore finish before the matrix is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        single.getImageMatrix().getValues(now);
        assertArrayEquals(fitted, now, 0.01f);
        assertEquals(View.GONE, view(R.id.btn_original).getVisibility());
    }

    @Test
    public void retakeClearsThePhotoAndRestartsTheCamera() throws Exception {
        singlePhoto();
        click(R.id.tv_retake);
        assertEquals(View.GONE, view(R.id.iv_single).getVisibility());
        assertTrue(camera().isStarted());
    }

    @Test
    public void nextWritesTheSinglePhotoAndOpensTheWatermark() throws Exception {
        singlePhoto();
        // The first toggleCacheFolder must make writing fail, so the failure toast shows and no
        // activity starts; the second toggle lets writing succeed again.
        toggleCacheFolder();
        click(R.id.tv_next);
        failureShown("处理失败");
        assertNull(shadowOf(a).getNextStartedActivity());
        toggleCacheFolder();
        click(R.id.tv_next);
        MarkSettingActivity mark = next(a, MarkSettingActivity.class);
        Bitmap written = decode(mark.getIntent().getStringExtra("extra_data"));
        View single = view(R.id.iv_single);
        assertEquals(single.getWidth(), written.getWidth());
        assertEquals(single.getHeight(), written.getHeight());
        assertTrue(reddish(written.getPixel(written.getWidth() / 2, written.getHeight() / 2)));
    }
}
