/*
 * Converts dp to pixels by system display density, plus 0.5 so truncation rounds.
 */
package com.melbemex.qgl.widget.util

import android.content.res.Resources

val Int.dp2Px: Float
    get() {
        val density = Resources.getSystem().displayMetrics.density
        return this * density + 0.5f
    }
