/*
 * Robolectric tests of the save-settings screen and of the success screen it leads to. Each step
 * clicks a view or moves a seek bar, then calls idle() so that work posted to the main looper has
 * run before labels, broadcasts, toasts or started intents are read. A save is checked through the
 * media-scanner broadcast and the decoded output file. Sharing is checked through the popup,
 * toasts, the log and the chooser intent.
 */
package com.beltedor.watermark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.beltedor.watermark.popup.SharePopup;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SaveSettingActivityTest extends ScreenTestSupport {

    /**
     * The picture path goes in the "extra_data" extra, and setup() runs create, start and resume.
     * The idle() afterwards runs callbacks the screen posted while starting, so its labels are
     * filled in before the test reads them.
     */
    private SaveSettingActivity start(File image) {
        SaveSettingActivity a = Robolectric.buildActivity(SaveSettingActivity.class,
                new Intent(app, SaveSettingActivity.class).putExtra("extra_data", image.getPath())).setup().get();
        idle();
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Drops everything but digits and dots, then scales any label without "kB" by 1000. So "12.5
     * kB" gives 12.5 and "1.2 MB" gives 1200, but a plain byte count would also be multiplied.
     */
    private static double kilobytes(String size) {
        return Double.parseDouble(size.replaceAll("[^0-9.]", "")) * (size.contains("kB") ? 1 : 1000);
    }

    @Test
    public void choicesShowTheOutputAndNextSavesIt() throws Exception {
        // The picture is 400x200, red over blue, and the labels begin at its full size.
        SaveSettingActivity a = start(jpeg(400, 200, Color.RED, Color.BLUE));
        assertEquals("400", text(a, R.id.tv_width));
        assertEquals("200", text(a, R.id.tv_height));
        double original = kilobytes(text(a, R.id.tv_size_preview));
        a.findViewById(R.id.rb_low).performClick();
        idle();
        assertTrue(kilobytes(text(a, R.id.tv_size_preview)) < original);
        SeekBar size = a.findViewById(R.id.sb_quality);
        // setProgress alone does not end a touch, so onStopTrackingTouch is called directly to
        // apply the change. The test expects progress 49 to halve the size, from 400x200 to
        // 200x100.
        size.setProgress(49);
        a.onStopTrackingTouch(size);
        idle();
        assertEquals("200", text(a, R.id.tv_width));
        assertEquals("100", text(a, R.id.tv_height));
        // The colour switch must leave the size untouched.
        a.findViewById(R.id.switch_color).performClick();
        idle();
        assertEquals("200", text(a, R.id.tv_width));
        assertEquals("100", text(a, R.id.tv_height));

        a.findViewById(R.id.tv_next).performClick();
        idle();
        // Saving is expected to send the scan-file broadcast first. Its data Uri names the written
        // file, a run of digits plus .jpg under a Pictures folder.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        Uri saved = scan.getData();
        assertTrue(saved.getPath().matches(".*/Pictures/\\d+\\.jpg"));
        Bitmap out = decode(saved.getPath());
        assertEquals(text(a, R.id.tv_width), String.valueOf(out.getWidth()));
        assertEquals(text(a, R.id.tv_height), String.valueOf(out.getHeight()));
        // The middle row of the 100-pixel-high output is the seam between the halves. Ten rows up
        // stays inside the top half, which started pure red. The check passes only if red and blue
        // now lie within 8 of each other, with red above 30 so the pixel is not black.
        int c = out.getPixel(out.getWidth() / 2, out.getHeight() / 2 - 10);
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.blue(c)) < 8 && Color.red(c) > 30);
        next(a, SuccessActivity.class);
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedCompressionLeavesTheEstimateAndSavesNothing() throws Exception {
        SaveSettingActivity a = start(jpeg(50, 50, Color.RED, Color.RED));
        SeekBar size = a.findViewById(R.id.sb_quality);
        // The test expects progress 0 to give a width label of "0". At that size Next must neither
        // broadcast a saved file nor start another activity.
        size.setProgress(0);
        a.onStopTrackingTouch(size);
        idle();
        assertEquals("0", text(a, R.id.tv_width));
        a.findViewById(R.id.tv_next).performClick();
        idle();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Opens the share board from tv_share and clicks a button inside its content view. The board
     * is returned so the caller can see whether the click closed it.
     */
    private SharePopup share(SuccessActivity a, int button) {
        a.findViewById(R.id.tv_share).performClick();
        idle();
        SharePopup board = (SharePopup) popup();
        assertTrue(board.isShowing());
        board.getContentView().findViewById(button).performClick();
        idle();
        return board;
    }

    /**
     * The chooser wraps the real send intent in EXTRA_INTENT, and the shared text is read from
     * that inner intent.
     */
    private static String sharedText(SuccessActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareBoardSharesOnlyToInstalledAppsAndOpensHelpAndFeedback() throws Exception {
        SuccessActivity a = Robolectric.buildActivity(SuccessActivity.class).setup().get();
        // With no matching app installed, the WeChat button is expected to close the board and
        // show the "unable" toast.
        assertFalse(share(a, R.id.ll_weixin).isShowing());
        assertEquals(a.getString(R.string.share_weixin_unable_hint), toast());
        share(a, R.id.ll_qzone);
        assertEquals(a.getString(R.string.share_qq_unable_hint), toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The QZone share is still logged as an analytics event, which is read from the log.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("share_qq_qzone")));

        // Once a package with this name is installed, WeChat Moments and Weibo shares open the
        // chooser carrying the share URL.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
        share(a, R.id.ll_weixin_circle);
        assertTrue(sharedText(a).contains(a.getString(R.string.share_url)));
        share(a, R.id.ll_sina);
        assertTrue(sharedText(a).contains(a.getString(R.string.share_url)));

        share(a, R.id.ll_help);
        next(a, HelpActivity.class);
        share(a, R.id.ll_suggest);
        // Sending empty feedback only toasts. Once text is typed, Send opens a chooser that
        // carries exactly that text.
        SuggestActivity suggest = next(a, SuggestActivity.class);
        suggest.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入内容", toast());
        ((EditText) suggest.findViewById(R.id.et_suggest)).setText("很好用");
        suggest.findViewById(R.id.tv_send).performClick();
        Intent chooser = shadowOf(suggest).getNextStartedActivity();
        assertEquals("很好用", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
