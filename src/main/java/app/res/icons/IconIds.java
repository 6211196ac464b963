/*
 * Six attribute resource ids kept in a fixed order, so a position in the array picks one
 * attribute.
 */
package app.res.icons;

import com.galsatix.volumelock.R;

public final class IconIds {
    public static final int[] iconIds = new int[] {
            R.attr.radius,
            R.attr.strokeColor,
            R.attr.checkedTextColor,
            R.attr.strokeWidth,
            R.attr.fillColor,
            R.attr.uncheckedTextColor,
    };
}
