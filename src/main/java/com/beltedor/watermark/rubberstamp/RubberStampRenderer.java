/*
 * Draws into stamp.bitmap and returns that same object, so a Canvas needs it mutable and callers
 * get no copy; the paint comes from the stamp's fields, then position picks the tile grid or the
 * centred stack.
 */
package com.beltedor.watermark.rubberstamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a RubberStamp's text onto its bitmap, rotated about the bitmap's centre.
 */
public class RubberStampRenderer {

    public RubberStampRenderer(Context context) {
    }

    public Bitmap render(RubberStamp stamp) {
        Bitmap bitmap = stamp.bitmap;
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(stamp.color);
        // Must follow setColor, which would otherwise reset the alpha to the colour's own.
        paint.setAlpha(stamp.alpha);
        paint.setTextSize(stamp.fontSize);
        // Paint takes letter spacing in ems, so pixels are divided by the size: spacing 6 at size
        // 30 gives 0.2 em.
        paint.setLetterSpacing((float) stamp.spacing / stamp.fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float cx = bitmap.getWidth() / 2f;
        float cy = bitmap.getHeight() / 2f;
        float textWidth = paint.measureText(stamp.content);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        canvas.rotate(stamp.rotation, cx, cy);
        if (stamp.position == RubberStampPosition.TILE) {
            // Rows and columns over a square of the bitmap's diagonal, so the rotated text still
            // covers every corner.
            float half = (float) Math.hypot(cx, cy);
            // Example: a 300x400 bitmap has centre (150, 200) and half 250, so rows run from y -50
            // to 450 and columns from x -100 to 400.
            float stepX = textWidth + stamp.paddingX;
            float stepY = lineHeight + stamp.paddingY;
            for (float y = cy - half; y <= cy + half; y += stepY) {
                for (float x = cx - half; x <= cx + half; x += stepX) {
                    canvas.drawText(stamp.content, x, y, paint);
                }
            }
        } else {
            float stepY = lineHeight + stamp.paddingY;
            // Baselines sit stepY apart around cy and then move down by -(ascent+descent)/2: with
            // ascent -28 and descent 8 that is 10 px, which centres each line's glyph box on its
            // slot.
            float top = cy - stepY * (stamp.count - 1) / 2f - (metrics.ascent + metrics.descent) / 2f;
            for (int i = 0; i < stamp.count; i++) {
                canvas.drawText(stamp.content, cx, top + i * stepY, paint);
            }
        }
        return bitmap;
    }
}
