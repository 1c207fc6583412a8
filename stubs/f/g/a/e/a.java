/*
 * Stand-in for an unserved photo filter library, under the name the editor calls. Own code,
 * written from the editor's use of it: a chain of sub-filters applied to a bitmap's pixels.
 */
package f.g.a.e;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final List<f.g.a.e.d.a> subFilters = new ArrayList<>();

    /** Adds a sub-filter; they are applied in the order they were added. */
    public void a(f.g.a.e.d.a subFilter) {
        subFilters.add(subFilter);
    }

    /** Applies the sub-filters to the bitmap's pixels and returns the bitmap (mutable). */
    public Bitmap c(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (f.g.a.e.d.a subFilter : subFilters) {
            subFilter.apply(pixels);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
