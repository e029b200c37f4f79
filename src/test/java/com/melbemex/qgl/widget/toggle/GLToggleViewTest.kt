/*
 * Tests GLToggleView. Setting open on a detached view moves progress straight to 1 or 0. On an
 * attached view it animates, and progress reaches the target only once the main looper runs. An
 * unspecified measure gives 40 by 24 dp, and the track is coloured by the open state while the
 * knob covers the end it stands at.
 */
package com.melbemex.qgl.widget.toggle

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.melbemex.qgl.widget.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GLToggleViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun openMovesProgressAtOnceWhenNotAttached() {
        val toggle = GLToggleView(context)
        toggle.open = true
        assertEquals(1f, toggle.progress)
        toggle.open = false
        assertEquals(0f, toggle.progress)
    }

    @Test
    fun openAnimatesProgressWhenAttached() {
        // setup() runs the activity through create, start and resume, so setContentView attaches
        // the toggle to a live window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val toggle = GLToggleView(activity)
        activity.setContentView(toggle)
        for (target in listOf(1f, 0f)) {
            toggle.open = target == 1f
            // Right after the assignment, progress still holds the old end: 0 when opening, 1 when
            // closing.
            assertEquals(1f - target, toggle.progress)
            // Runs the queued animation frames until the animation finishes.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(target, toggle.progress)
        }
    }

    @Test
    fun measures40By24DpAndDrawsTheTrackByOpen() {
        val toggle = GLToggleView(context)
        toggle.measure(0, 0)
        val density = context.resources.displayMetrics.density
        // Dp are scaled by density and rounded half up. At density 1 this is 40 by 24 px; at 1.5
        // it is 60 by 36.
        assertEquals((40 * density + 0.5f).toInt(), toggle.measuredWidth)
        assertEquals((24 * density + 0.5f).toInt(), toggle.measuredHeight)
        toggle.layout(0, 0, toggle.measuredWidth, toggle.measuredHeight)

        for ((open, colour) in listOf(false to R.color.gl_toggle_bg_close, true to R.color.gl_toggle_bg_open)) {
            // The toggle is not attached here, so progress jumps to the end at once and the
            // drawing shows the final state.
            toggle.open = open
            // A parent's canvas, taller than the view, as in a software-drawn window.
            val bitmap = Bitmap.createBitmap(toggle.width, toggle.height * 2, Bitmap.Config.ARGB_8888)
            toggle.draw(Canvas(bitmap))
            val middle = toggle.height / 2
            // The knob covers the end it stands at; the track shows at the other.
            val (knobX, trackX) = if (open) toggle.width - middle to middle else middle to toggle.width - middle
            assertEquals(context.getColor(colour), bitmap.getPixel(trackX, middle))
            assertEquals(context.getColor(R.color.gl_toggle_boll), bitmap.getPixel(knobX, middle))
        }
    }
}
