/** Stand-in for the picker's mime types (images only). */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp");

    final String t;
    MimeType(String t) { this.t = t; }

    public static Set<MimeType> ofImage() { return EnumSet.allOf(MimeType.class); }
}
