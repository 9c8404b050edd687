/** Stand-in for the gesture library's image view (obfuscated names kept as the app calls them): an ImageView drawn
 * through its controller's State (MATRIX scale type), refitted when the image size or view size changes. */
package com.alexvasilkov.gestures.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alexvasilkov.gestures.GestureController;

public class GestureImageView extends ImageView {
    private GestureController c;
    private long size;

    public GestureImageView(Context ctx) { this(ctx, null); }

    public GestureImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setScaleType(ScaleType.MATRIX);
        c = new GestureController(this);
    }

    public GestureController getController() { return c; }

    // What the viewport shows, on a transparent bitmap of the view's size.
    public Bitmap a() {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(b);
        cv.translate(getPaddingLeft(), getPaddingTop());
        cv.concat(getImageMatrix());
        if (getDrawable() != null) getDrawable().draw(cv);
        return b;
    }

    // A same-sized image keeps the transform (the app re-renders its stamp in place).
    @Override public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        long n = d == null ? 0 : (long) d.getIntrinsicWidth() << 32 ^ d.getIntrinsicHeight();
        if (c != null && n != size) c.e();
        size = n;
    }

    @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        c.e();
    }

    @Override public boolean onTouchEvent(MotionEvent ev) { return c.onTouch(this, ev); }
}
