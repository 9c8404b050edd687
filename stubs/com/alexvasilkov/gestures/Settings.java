/** Stand-in for the gesture library's settings (obfuscated names kept as the app calls them). */
package com.alexvasilkov.gestures;

import android.view.View;

public class Settings {
    private final View v;
    boolean rot, zoom = true, noMin, free;
    float max = 2f;

    Settings(View v) { this.v = v; }

    public Settings e(boolean b) { rot = b; return this; }
    public Settings b(float f) { max = f; return this; }
    public Settings g(boolean b) { zoom = b; return this; }
    public Settings a() { noMin = true; return this; } // no lower zoom bound
    public Settings c() { free = true; return this; } // pan not kept to the image bounds
    public int f() { return v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(); }
    public int e() { return v.getHeight() - v.getPaddingTop() - v.getPaddingBottom(); }
}
