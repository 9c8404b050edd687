/*
 * Picks which layout RubberStampRenderer uses for a stamp's text.
 */
package com.beltedor.watermark.rubberstamp;

/**
 * TILE covers the whole bitmap with rows of the text; MULTI_LINE draws it count times, centred.
 */
public enum RubberStampPosition {
    TILE,
    MULTI_LINE
}
