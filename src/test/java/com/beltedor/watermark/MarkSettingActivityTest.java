/*
 * Robolectric tests of the watermark settings screen. start opens MarkSettingActivity on one white
 * picture and waits until both the preview and the stamp overlay have drawables. restamp clicks a
 * control and waits for a new stamp drawable, and ink measures the stamp's drawn pixels, so style
 * changes can be compared by count, bounds, alpha and colour.
 */
package com.beltedor.watermark;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.beltedor.watermark.popup.PreviewPopup;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MarkSettingActivityTest extends ScreenTestSupport {

    private MarkSettingActivity a;
    /**
     * Made once per test and reused by every start, so a restarted activity reopens the same file.
     */
    private File image;

    private void start() throws Exception {
        if (image == null) {
            image = jpeg(320, 240, Color.WHITE, Color.WHITE);
        }
        a = Robolectric.buildActivity(MarkSettingActivity.class,
                new Intent(app, MarkSettingActivity.class).putExtra("extra_data", image.getPath())).setup().get();
        idleUntil(() -> this.<ImageView>view(R.id.iv_preview).getDrawable() != null
                && this.<ImageView>view(R.id.iv_rubber).getDrawable() != null);
    }

    private <T extends View> T view(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /** Clicks and waits for the stamp to be drawn anew; returns it. */
    private Bitmap restamp(int id) throws Exception {
        ImageView rubber = view(R.id.iv_rubber);
        // A redraw is detected by Drawable identity: a click that leaves the same object in place
        // keeps idleUntil waiting.
        Drawable old = rubber.getDrawable();
        view(id).performClick();
        idleUntil(() -> rubber.getDrawable() != old);
        return bitmapOf(rubber);
    }

    /** Of the drawn pixels in an area: count, highest alpha, width and height of their bounds, a colour. */
    private static int[] ink(Bitmap b, Rect area) {
        // The starting bounds are inverted so the first drawn pixel sets them; with no ink the
        // width comes out negative, e.g. -100 for a 100-wide bitmap.
        int count = 0, maxAlpha = 0, top = b.getHeight(), bottom = 0, left = b.getWidth(), right = 0, color = 0;
        // Every second pixel in each direction is sampled, so count is roughly a quarter of the
        // drawn pixels and the bounds are exact only to within a pixel.
        for (int y = area.top; y < area.bottom; y += 2) {
            for (int x = area.left; x < area.right; x += 2) {
                int c = b.getPixel(x, y);
                if (Color.alpha(c) > 0) {
                    count++;
                    maxAlpha = Math.max(maxAlpha, Color.alpha(c));
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    // The colour kept is the last drawn pixel in scan order.
                    color = c;
                }
            }
        }
        return new int[] {count, maxAlpha, right - left, bottom - top, color};
    }

    private static Rect all(Bitmap b) {
        return new Rect(0, 0, b.getWidth(), b.getHeight());
    }

    @Test
    public void eachStyleChoiceRedrawsTheStamp() throws Exception {
        start();
        Bitmap tiled = bitmapOf(view(R.id.iv_rubber));
        int w = tiled.getWidth(), h = tiled.getHeight();
        Rect corner = new Rect(0, 0, w / 5, h / 5);
        // The default tiled stamp reaches both the top-left and the bottom-right fifths.
        assertTrue(ink(tiled, corner)[0] > 0);
        assertTrue(ink(tiled, new Rect(w * 4 / 5, h * 4 / 5, w, h))[0] > 0);

        Bitmap once = restamp(R.id.rb_once);
        assertEquals(0, ink(once, corner)[0]);
        int[] one = ink(once, all(once));
        Bitmap thrice = restamp(R.id.rb_thrice);
        assertTrue(ink(thrice, all(thrice))[0] > 2 * one[0]);
        // rb_once is restored so the later size and colour checks compare against a single line.
        restamp(R.id.rb_once);

        Bitmap horizontal = restamp(R.id.rb_horizontal);
        int[] flat = ink(horizontal, all(horizontal));
        // Bounds wider than three times their height mean flat text; the vertical choice must flip
        // that ratio.
        assertTrue(flat[2] > 3 * flat[3]);
        Bitmap vertical = restamp(R.id.rb_vertical);
        int[] upright = ink(vertical, all(vertical));
        assertTrue(upright[3] > 3 * upright[2]);

        Bitmap bigger = restamp(R.id.rb_bigger);
        // Integer arithmetic: if one line gives 400 samples, bigger text needs more than 600.
        assertTrue(ink(bigger, all(bigger))[0] > one[0] * 3 / 2);

        Bitmap red = restamp(R.id.rb_red);
        int[] redInk = ink(red, all(red));
        assertTrue(Color.red(redInk[4]) > 200 && Color.green(redInk[4]) < 60);
        // Before the slider moves, the most opaque pixel has alpha 120, so 120 is the stamp's
        // starting opacity.
        assertEquals(120, redInk[1]);
        SeekBar alpha = view(R.id.sb_alpha);
        alpha.setProgress(255);
        ImageView rubber = view(R.id.iv_rubber);
        Drawable old = rubber.getDrawable();
        // setProgress fires no tracking callbacks, so the stop-tracking handler is called by hand
        // to apply the new alpha.
        a.onStopTrackingTouch(alpha);
        idleUntil(() -> rubber.getDrawable() != old);
        assertEquals(255, ink(bitmapOf(rubber), all(red))[1]);
    }

    private void popupText(int opener, String input) {
        view(opener).performClick();
        idle();
        PreviewPopup popup = (PreviewPopup) popup();
        assertTrue(popup.isShowing());
        EditText field = popup.getInputView();
        field.setText(input);
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        idle();
    }

    @Test
    public void presetsHistoryAndCustomTextPersist() throws Exception {
        start();
        String one = a.getString(R.string.preview_quick_hint_one), two = a.getString(R.string.preview_quick_hint_two),
                three = a.getString(R.string.preview_quick_hint_three);
        assertEquals(View.GONE, view(R.id.rl_history_1).getVisibility());
        restamp(R.id.tv_content_2);
        assertEquals(View.VISIBLE, view(R.id.rl_history_1).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_history_2).getVisibility());
        restamp(R.id.tv_content_3);
        restamp(R.id.tv_content_1);
        // After presets two, three and one, the history holds one then three: newest first, at
        // most two entries, the oldest dropped.
        assertEquals(one, text(R.id.tv_history_1));
        assertEquals(three, text(R.id.tv_history_2));
        view(R.id.iv_cancel_1).performClick();
        // Removing the first entry moves the second one up and hides row two.
        assertEquals(three, text(R.id.tv_history_1));
        assertEquals(View.GONE, view(R.id.rl_history_2).getVisibility());

        popupText(R.id.tv_content, "自定义");
        assertEquals("自定义", text(R.id.tv_history_1));
        assertEquals(three, text(R.id.tv_history_2));
        // Blank input of only spaces leaves the history unchanged.
        popupText(R.id.tv_content, "  ");
        assertEquals("自定义", text(R.id.tv_history_1));
        popupText(R.id.iv_edit_1, "新的预设");
        assertEquals("新的预设", text(R.id.tv_content_1));
        // A blank edit leaves the preset as it was.
        popupText(R.id.iv_edit_2, " ");
        assertEquals(two, text(R.id.tv_content_2));
        // The checks after the restart expect only the edited preset in the history, so saving an
        // edit also makes it the newest entry, and this tap removes the entry behind it.
        view(R.id.iv_cancel_2).performClick();

        view(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        // A new activity built after going back must still show the edited preset and the trimmed
        // history, so both are stored outside the activity.
        start();
        assertEquals("新的预设", text(R.id.tv_content_1));
        assertEquals(two, text(R.id.tv_content_2));
        assertEquals("新的预设", text(R.id.tv_history_1));
        assertEquals(View.GONE, view(R.id.rl_history_2).getVisibility());
    }

    @Test
    public void tabsAndTheStampSwitch() throws Exception {
        start();
        view(R.id.rb_style).performClick();
        assertEquals(View.VISIBLE, view(R.id.scroller_style).getVisibility());
        assertEquals(View.GONE, view(R.id.scroller_content).getVisibility());
        View panel = view(R.id.ll_setting), root = view(R.id.cl_mark_setting);
        int top = panel.getTop();
        view(R.id.cb_close).performClick();
        // The visibility changes need a layout pass; polling on isLayoutRequested waits until that
        // pass has run.
        idleUntil(() -> !root.isLayoutRequested());
        assertEquals(a.getString(R.string.preview_open), text(R.id.cb_close));
        assertEquals(View.GONE, view(R.id.iv_rubber).getVisibility());
        // INVISIBLE rather than GONE keeps the content tab's space in the layout.
        assertEquals(View.INVISIBLE, view(R.id.rb_content).getVisibility());
        // With the stamp off, the panel ends at the root's bottom edge.
        assertEquals(root.getHeight(), panel.getBottom());
        view(R.id.cb_close).performClick();
        idleUntil(() -> !root.isLayoutRequested());
        assertEquals(View.VISIBLE, view(R.id.iv_rubber).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.scroller_style).getVisibility());
        assertEquals(top, panel.getTop());
    }

    @Test
    public void nextWritesTheImageWithTheStampWhenItIsOn() throws Exception {
        start();
        restamp(R.id.rb_bigger);
        toggleCacheFolder();
        view(R.id.tv_next).performClick();
        failureShown("处理失败");
        // A failed write must leave the preview's drawing cache turned off again.
        assertFalse(view(R.id.iv_preview).isDrawingCacheEnabled());
        toggleCacheFolder();
        view(R.id.tv_next).performClick();
        idle();
        Bitmap marked = decode(next(a, SaveSettingActivity.class).getIntent().getStringExtra("extra_data"));
        assertEquals(view(R.id.iv_preview).getWidth(), marked.getWidth());
        // On a white picture only stamp ink can bring a red channel below 180, so this finds the
        // stamp in the written file.
        int darkest = 255;
        for (int y = 0; y < marked.getHeight(); y += 2) {
            for (int x = 0; x < marked.getWidth(); x += 2) {
                darkest = Math.min(darkest, Color.red(marked.getPixel(x, y)));
            }
        }
        assertTrue(darkest < 180);

        view(R.id.cb_close).performClick();
        view(R.id.tv_next).performClick();
        idle();
        Bitmap plain = decode(next(a, SaveSettingActivity.class).getIntent().getStringExtra("extra_data"));
        // ink counts any non-transparent pixel, so on an opaque picture it only proves the file is
        // not empty.
        assertTrue(ink(plain, all(plain))[0] > 0);
        int c = plain.getPixel(plain.getWidth() / 2, plain.getHeight() / 2);
        // With the stamp off, the centre stays near white.
        assertTrue(Integer.toHexString(c), Color.red(c) > 240);
    }
}
