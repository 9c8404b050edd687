/** Stand-in for the gesture library's view state (obfuscated names kept as the app calls them):
 * position, zoom and rotation as a Matrix in viewport coordinates. */
package com.alexvasilkov.gestures;

import android.graphics.Matrix;

public class State {
    final Matrix m = new Matrix();
    private final float[] v = new float[9];

    float zoom() { m.getValues(v); return (float) Math.hypot(v[0], v[3]); }
    float rot() { m.getValues(v); return (float) Math.toDegrees(Math.atan2(v[3], v[0])); }

    public State f() { State s = new State(); s.a(this); return s; }
    public void a(State o) { m.set(o.m); }
    public void a(float by, float px, float py) { m.postScale(by, by, px, py); }
    public void b(float to, float px, float py) { a(to / zoom(), px, py); }
    public void d(float deg, float px, float py) { m.postRotate(deg - rot(), px, py); }
}
