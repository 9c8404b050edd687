/*
 * A mutable settings holder that RubberStampRenderer reads through package-private fields; the
 * Builder fills one instance and build hands back that very instance.
 */
package com.beltedor.watermark.rubberstamp;

import android.graphics.Bitmap;

/**
 * A text watermark: what RubberStampRenderer draws onto the given bitmap.
 */
public class RubberStamp {

    Bitmap bitmap;
    /**
     * Applied after the colour, so it overrides the colour's own alpha.
     */
    int alpha = 255;
    float rotation;
    RubberStampPosition position = RubberStampPosition.TILE;
    String content = "";
    /**
     * Left at 0, the colour's zero alpha is replaced by the alpha above, so the text draws opaque
     * black.
     */
    int color;
    /**
     * Read only in MULTI_LINE mode, as the number of stacked lines.
     */
    int count = 1;
    int paddingX;
    int paddingY;
    /**
     * Extra pixels between letters; the renderer divides this by fontSize to get Paint's em-based
     * letter spacing.
     */
    int spacing;
    int fontSize;

    private RubberStamp() {
    }

    public static class Builder {
        /**
         * One instance per Builder: setters called after build still change the stamp that build
         * already returned.
         */
        private final RubberStamp stamp = new RubberStamp();

        public Builder setBitmap(Bitmap bitmap) {
            stamp.bitmap = bitmap;
            return this;
        }

        public Builder setAlpha(int alpha) {
            stamp.alpha = alpha;
            return this;
        }

        public Builder setRotation(float rotation) {
            stamp.rotation = rotation;
            return this;
        }

        public Builder setPosition(RubberStampPosition position) {
            stamp.position = position;
            return this;
        }

        public Builder setContent(String content) {
            stamp.content = content;
            return this;
        }

        public Builder setColor(int color) {
            stamp.color = color;
            return this;
        }

        public Builder setCount(int count) {
            stamp.count = count;
            return this;
        }

        public Builder setPadding(int x, int y) {
            stamp.paddingX = x;
            stamp.paddingY = y;
            return this;
        }

        public Builder setSpacing(int spacing) {
            stamp.spacing = spacing;
            return this;
        }

        public Builder setFontSize(int fontSize) {
            stamp.fontSize = fontSize;
            return this;
        }

        public RubberStamp build() {
            return stamp;
        }
    }
}
