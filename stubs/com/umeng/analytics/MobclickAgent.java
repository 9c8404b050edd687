/*
 * Events go only to the log, where tests read them back.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics SDK's event logger: logs the event locally. */
public class MobclickAgent {
    public static void onEvent(Context context, String event) { Log.i("MobclickAgent", "event: " + event); }
}
