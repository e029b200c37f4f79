/*
 * Tests GLSideBar under Robolectric with native graphics: its measured size, how it draws the
 * chosen letter, the index rectangle and the bubble, and how touches pick letters and fade the
 * bubble. Every test builds its bar through bar(), which applies attributes, binds A, B and C,
 * records listener calls into calls, and lays the bar out at its own measured size. Drawing goes
 * through draw() into a fresh bitmap, then pixels are counted or read one at a time.
 */
package com.melbemex.qgl.widget.sidebar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View.MeasureSpec
import com.melbemex.qgl.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.math.ceil

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GLSideBarTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Gets one (index, letter) pair each time the listener fires. JUnit makes a new instance per
     * test, so the list starts empty.
     */
    private val calls = mutableListOf<Pair<Int, String>>()

    /** A bar inflated with [attrs], bound to A, B, C and laid out at its own size. */
    private fun bar(vararg attrs: Pair<Int, String>): GLSideBar {
        val set = Robolectric.buildAttributeSet().apply {
            attrs.forEach { addAttribute(it.first, it.second) }
        }.build()
        return GLSideBar(context, set).apply {
            setOnTouchLetterChangeListener { index, letter -> calls += index to letter }
            bindLetters(listOf("A", "B", "C"))
            // A spec of 0 is UNSPECIFIED, so the bar takes the size it computes for itself.
            measure(0, 0)
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    private fun GLSideBar.touch(action: Int, x: Float, y: Float) =
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun GLSideBar.draw() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        .also { draw(Canvas(it)) }

    /**
     * Counts pixels exactly equal to the colour across the full width, in rows from top up to but
     * not including bottom.
     */
    private fun Bitmap.count(color: Int, top: Int, bottom: Int) =
        (0 until width).sumOf { x -> (top until bottom).count { y -> getPixel(x, y) == color } }

    /**
     * Sizes are in px, so the expected numbers do not depend on screen density.
     */
    private val sized = arrayOf(
        R.attr.gsb_index_text_size to "20px",
        R.attr.gsb_index_text_padding_horizontal to "10px",
        R.attr.gsb_index_text_padding_vertical to "3px",
        R.attr.gsb_bubble_size to "60px",
        R.attr.gsb_bubble_margin_index to "6px",
    )

    @Test
    fun measuresFromLettersAndAttributes() {
        val bar = bar(*sized)
        val paint = TextPaint().apply { textSize = 20f }
        // One letter slot is the font's line height plus 3 px of vertical padding on each side.
        val slot = paint.fontMetrics.let { it.bottom - it.top } + 6
        // The width is the 60 px bubble, plus the 6 px margin, plus the widest letter, plus 10 px
        // of padding on each side, rounded up. A 12 px widest letter gives 98.
        assertEquals(ceil(60 + 6 + listOf("A", "B", "C").maxOf { paint.measureText(it) } + 20).toInt(), bar.measuredWidth)
        // The height is three slots plus a half bubble less a half slot at each end. A slot of
        // 29.3 gives ceil(87.9 + 30.7), which is 119.
        assertEquals(ceil(3 * slot + (60 - slot)).toInt(), bar.measuredHeight)

        // With no letters the bar measures 0 by 0, even though a bubble size is set.
        bar.bindLetters(emptyList())
        bar.measure(0, 0)
        assertEquals(0, bar.measuredWidth)
        assertEquals(0, bar.measuredHeight)
        // An EXACTLY width overrides the computed 0, while the height spec stays unspecified.
        bar.measure(MeasureSpec.makeMeasureSpec(30, MeasureSpec.EXACTLY), 0)
        assertEquals(30, bar.measuredWidth)
    }

    @Test
    fun drawsLettersInTheChosenColourAndTheRectWhenShown() {
        val choose = 0xFF00FF00.toInt()
        val rect = 0xFFFF0000.toInt()
        val bar = bar(*sized, R.attr.gsb_index_text_choose_color to "#FF00FF00",
            R.attr.gsb_index_rect_show to "true", R.attr.gsb_index_rect_bg_color to "#FFFF0000")
        val third = bar.height / 3
        // Nothing is selected yet, so no pixel has the chosen colour.
        assertEquals(0, bar.draw().count(choose, 0, bar.height))

        bar.setCurrentSelectLetter("B")
        var bitmap = bar.draw()
        assertEquals(0, bitmap.count(choose, 0, third))
        assertTrue(bitmap.count(choose, third, 2 * third) > 0)
        // The rectangle fills behind the letter column, 3 px in from the edge. At x 40 the bubble
        // area stays transparent because nothing was touched.
        assertEquals(rect, bitmap.getPixel(bar.width - 3, bar.height / 2))
        assertEquals(0, bitmap.getPixel(40, bar.height / 2))

        bar.setCurrentSelectLetter(null)
        bitmap = bar.draw()
        assertEquals(0, bitmap.count(choose, 0, bar.height))
        // Selecting in code, or clearing with null, never fires the listener.
        assertTrue(calls.isEmpty())
    }

    @Test
    fun touchesOutsideTheLettersAreNotConsumed() {
        val bar = bar(*sized)
        // x 10 is in the bubble area left of the letters, y 1 is above the first slot, and the
        // last point is below the last slot. None of them is consumed.
        assertFalse(bar.touch(MotionEvent.ACTION_DOWN, 10f, bar.height / 2f))
        assertFalse(bar.touch(MotionEvent.ACTION_DOWN, bar.width - 2f, 1f))
        assertFalse(bar.touch(MotionEvent.ACTION_DOWN, bar.width - 2f, bar.height - 1f))
        assertTrue(calls.isEmpty())
    }

    @Test
    fun touchPicksLettersAndUpFadesTheBubble() {
        val bar = bar(*sized)
        val x = bar.width - 2f
        val first = 30f // the first slot's centre lies half a bubble below the top
        assertTrue(bar.touch(MotionEvent.ACTION_DOWN, x, first))
        assertEquals(listOf(0 to "A"), calls)
        assertEquals(1f, bar.bubbleAlpha)
        // A 2 px move stays in slot A, and the listener fires only when the letter changes.
        bar.touch(MotionEvent.ACTION_MOVE, x, first + 2)
        assertEquals(1, calls.size)
        bar.touch(MotionEvent.ACTION_MOVE, x, bar.height / 2f)
        assertEquals(listOf(0 to "A", 1 to "B"), calls)
        // A point below the bar clamps to the last letter, C at index 2.
        bar.touch(MotionEvent.ACTION_MOVE, x, bar.height + 50f)
        assertEquals(2 to "C", calls.last())

        bar.touch(MotionEvent.ACTION_UP, x, bar.height / 2f)
        // UP starts the fade without dropping the alpha at once.
        assertEquals(1f, bar.bubbleAlpha)
        val start = SystemClock.uptimeMillis()
        shadowOf(Looper.getMainLooper()).idle() // runs the fade's frames to its end
        assertEquals(0f, bar.bubbleAlpha)
        // The fade takes about 300 ms of looper time, allowing 20 ms either way.
        assertEquals(300.0, (SystemClock.uptimeMillis() - start).toDouble(), 20.0)
    }

    @Test
    fun drawsTheBubbleInTheDefaultColourClampedToTheLastLetter() {
        // Only gsb_bubble_show is set, so the colour and size come from the library's default
        // resources.
        val bubble = context.getColor(R.color.gl_sidebar_bubble_bg_color)
        val radius = context.resources.getDimensionPixelSize(R.dimen.gl_sidebar_bubble_size) / 2
        for (show in listOf(true, false)) {
            val bar = bar(R.attr.gsb_bubble_show to "$show")
            bar.touch(MotionEvent.ACTION_DOWN, bar.width - 2f, bar.height / 2f)
            // Moving past the bottom clamps to C, which puts the bubble at the last slot.
            bar.touch(MotionEvent.ACTION_MOVE, bar.width - 2f, bar.height + 50f)
            val bitmap = bar.draw()
            // The last slot's centre lies a radius above the bottom; the letter fills the middle.
            val centreY = bar.height - radius
            // Points three quarters of a radius above and below the centre are clear of the
            // letter, so they show the bubble colour only when it is shown. At five quarters of a
            // radius above, the point is outside the circle and stays transparent.
            assertEquals(show, bitmap.getPixel(radius, centreY + radius * 3 / 4) == bubble)
            assertEquals(show, bitmap.getPixel(radius, centreY - radius * 3 / 4) == bubble)
            assertEquals(0, bitmap.getPixel(radius, centreY - radius * 5 / 4))
        }
    }
}
