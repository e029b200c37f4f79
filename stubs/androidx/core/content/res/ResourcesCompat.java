// Stand-in for androidx.core's ResourcesCompat, which no registry here serves: only the call the library makes.
package androidx.core.content.res;

import android.content.res.Resources;

public final class ResourcesCompat {

    public static int getColor(Resources res, int id, Resources.Theme theme) {
        // This always calls the themed getColor, which needs API 23, whereas androidx calls
        // getColor(id) without the theme below that level.
        return res.getColor(id, theme);
    }
}
