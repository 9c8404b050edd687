/** Stand-in for the gesture library's controller (obfuscated names kept as the app calls them): shows its State as the
 * ImageView's matrix, handles pan / pinch / rotate touches, animates to a state. */
package com.alexvasilkov.gestures;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class GestureController implements View.OnTouchListener {
    public interface e { void a(StateSource source); }
    public enum StateSource { USER, ANIMATION, OTHER }

    final ImageView v;
    final Settings s;
    private final State st = new State();
    private final StateController sc = new StateController(this);
    private e l;
    private ValueAnimator anim;
    private float px, py, mx, my, dist, ang;
    private int n;

    public GestureController(ImageView v) { this.v = v; s = new Settings(v); }

    public Settings a() { return s; }
    public void a(e l) { this.l = l; }
    public State b() { return st; }
    public StateController c() { return sc; }
    public void d() { apply(StateSource.OTHER); }
    public void a(float x, float y) { px = x; py = y; }

    public void e() {
        stop();
        RectF r = img();
        float z = sc.d(st);
        st.m.setScale(z, z);
        st.m.postTranslate((s.f() - r.width() * z) / 2, (s.e() - r.height() * z) / 2);
        d();
    }

    // Interpolates zoom, rotation and the image point under the pivot; ends in `to` (bounded).
    public void a(State to) {
        stop();
        final State end = to.f();
        bound(end);
        final float z0 = st.zoom(), z1 = end.zoom(), r0 = st.rot(), dr = ((end.rot() - r0) % 360 + 540) % 360 - 180;
        final float[] p0 = pt(st), p1 = pt(end);
        anim = ValueAnimator.ofFloat(0, 1).setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator a) {
                float t = a.getAnimatedFraction(), z = z0 + (z1 - z0) * t;
                if (t >= 1) st.a(end);
                else {
                    float[] q = {p0[0] + (p1[0] - p0[0]) * t, p0[1] + (p1[1] - p0[1]) * t};
                    st.m.setScale(z, z);
                    st.m.postRotate(r0 + dr * t);
                    st.m.mapPoints(q);
                    st.m.postTranslate(px - q[0], py - q[1]);
                }
                apply(StateSource.ANIMATION);
            }
        });
        anim.start();
    }

    @Override public boolean onTouch(View view, MotionEvent ev) {
        int c = ev.getPointerCount(), act = ev.getActionMasked();
        if (act == MotionEvent.ACTION_DOWN) stop();
        float x = ev.getX(0), y = ev.getY(0), d = 0, g = 0;
        if (c > 1) {
            float dx = ev.getX(1) - x, dy = ev.getY(1) - y;
            x += dx / 2; y += dy / 2;
            d = (float) Math.hypot(dx, dy);
            g = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        x -= v.getPaddingLeft(); y -= v.getPaddingTop();
        if (act == MotionEvent.ACTION_MOVE && c == n) {
            st.m.postTranslate(x - mx, y - my);
            if (c > 1 && s.zoom && dist > 0) {
                float z = st.zoom(), t = Math.min(s.max, z * d / dist);
                st.a((s.noMin ? t : Math.max(sc.d(st), t)) / z, x, y);
            }
            if (c > 1 && s.rot) st.m.postRotate(g - ang, x, y);
            bound(st);
            apply(StateSource.USER);
        }
        n = c; mx = x; my = y; dist = d; ang = g;
        return true;
    }

    // Unless panning is free: the image covers the viewport where it is larger, centred where smaller.
    private void bound(State t) {
        if (s.free) return;
        RectF r = img();
        t.m.mapRect(r);
        t.m.postTranslate(fix(r.left, r.width(), s.f()), fix(r.top, r.height(), s.e()));
    }

    private static float fix(float lo, float w, float size) {
        return (w <= size ? (size - w) / 2 : Math.max(size - w, Math.min(0, lo))) - lo;
    }

    RectF img() {
        Drawable d = v.getDrawable();
        return d == null ? new RectF() : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    private float[] pt(State t) {
        Matrix i = new Matrix();
        float[] p = {px, py};
        t.m.invert(i);
        i.mapPoints(p);
        return p;
    }

    private void apply(StateSource src) {
        v.setImageMatrix(st.m);
        if (l != null) l.a(src);
    }

    private void stop() { if (anim != null) anim.cancel(); }
}
