/** Stand-in for the image picker library: hands on to the system's picker. */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import com.zhihu.matisse.engine.ImageEngine;
import java.util.*;

public final class Matisse {
    private final Activity act;
    private Matisse(Activity a) { act = a; }

    public static Matisse from(Activity a) { return new Matisse(a); }
    /**
     * The exclusive flag is ignored, and only the type set is kept.
     */
    public Builder choose(Set<MimeType> types, boolean exclusive) { return new Builder(types); }

    /** The picked Uris of a picker result. */
    public static List<Uri> obtainResult(Intent d) {
        // Reads the system picker's ClipData, or else its single data Uri, where the library reads
        // its own result extra. An intent with neither gives an empty list.
        List<Uri> l = new ArrayList<>();
        ClipData c = d.getClipData();
        if (c != null) for (int i = 0; i < c.getItemCount(); i++) l.add(c.getItemAt(i).getUri());
        else if (d.getData() != null) l.add(d.getData());
        return l;
    }

    /** Selection settings; the system picker uses only the types and the max count, and has no use for the rest. */
    public final class Builder {
        final Set<MimeType> types;
        int max = 1;
        Builder(Set<MimeType> t) { types = t; }

        public Builder countable(boolean countable) { return this; }
        public Builder maxSelectable(int v) { max = v; return this; }
        public Builder imageEngine(ImageEngine engine) { return this; }
        public Builder thumbnailScale(float scale) { return this; }
        public Builder gridExpectedSize(int gridSize) { return this; }
        public Builder restrictOrientation(int orientation) { return this; }

        public void forResult(int requestCode) {
            List<String> m = new ArrayList<>();
            for (MimeType t : types) m.add(t.t);
            act.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, m.toArray(new String[0]))
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1), requestCode);
        }
    }
}
