// Stand-in for androidx.core's ContextCompat, which no registry here serves: only the call the library makes.
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {

    public static int getColor(Context context, int id) {
        // This always calls Context.getColor, which needs API 23, whereas androidx falls back to
        // Resources.getColor below that level.
        return context.getColor(id);
    }
}
