package com.beltedor.watermark.rubberstamp;

import android.graphics.Bitmap;

/**
 * A text watermark: what RubberStampRenderer draws onto the given bitmap.
 */
public class RubberStamp {

    final Bitmap bitmap;
    final int alpha;
    final float rotation;
    final RubberStampPosition position;
    final String content;
    final int color;
    final int count;
    final int paddingX;
    final int paddingY;
    final int spacing;
    final int fontSize;

    private RubberStamp(Builder b) {
        bitmap = b.bitmap;
        alpha = b.alpha;
        rotation = b.rotation;
        position = b.position;
        content = b.content;
        color = b.color;
        count = b.count;
        paddingX = b.paddingX;
        paddingY = b.paddingY;
        spacing = b.spacing;
        fontSize = b.fontSize;
    }

    public static class Builder {
        private Bitmap bitmap;
        private int alpha = 255;
        private float rotation;
        private RubberStampPosition position = RubberStampPosition.TILE;
        private String content = "";
        private int color;
        private int count = 1;
        private int paddingX;
        private int paddingY;
        private int spacing;
        private int fontSize;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setRotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setPosition(RubberStampPosition position) {
            this.position = position;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setPadding(int x, int y) {
            paddingX = x;
            paddingY = y;
            return this;
        }

        public Builder setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Builder setFontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public RubberStamp build() {
            return new RubberStamp(this);
        }
    }
}
