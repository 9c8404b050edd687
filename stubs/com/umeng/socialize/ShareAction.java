/*
 * Every platform gets the same system text chooser, where the SDK opens that platform's own app.
 * The image is dropped and onCancel is never called.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/** Stand-in for the share SDK's share builder: shares the link through the system share chooser. */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb link;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) { this.activity = activity; }
    public ShareAction setPlatform(SHARE_MEDIA p) { platform = p; return this; }
    public ShareAction withMedia(UMWeb m) { link = m; return this; }
    public ShareAction withExtra(UMImage image) { return this; }
    public ShareAction withText(String t) { text = t; return this; }
    public ShareAction setCallback(UMShareListener l) { listener = l; return this; }

    public void share() {
        if (listener != null) listener.onStart(platform);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, link.title)
                .putExtra(Intent.EXTRA_TEXT, (text != null ? text + "\n" : "") + link.title + "\n" + link.description + "\n" + link.url);
        try {
            activity.startActivity(Intent.createChooser(send, link.title));
            if (listener != null) listener.onResult(platform);
        } catch (Exception e) {
            if (listener != null) listener.onError(platform, e);
        }
    }
}
