/** Stand-in for the gesture library's state controller (obfuscated names kept as the app calls them):
 * d() is the zoom fitting the image inside the viewport. */
package com.alexvasilkov.gestures;

import android.graphics.RectF;

public class StateController {
    private final GestureController c;

    StateController(GestureController c) { this.c = c; }

    public float d(State s) {
        RectF r = c.img();
        return Math.min(c.s.f() / Math.max(1, r.width()), c.s.e() / Math.max(1, r.height()));
    }
}
