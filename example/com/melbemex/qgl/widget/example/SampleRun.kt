/*
 * Drives SampleActivity under Robolectric with native graphics on a 360 by 720 dp screen. It taps
 * the sidebar twice, clicks the toggle, and advances the main looper 400 ms so the toggle's
 * animation can run, printing what each step changed. Finally it draws the whole window into a
 * bitmap and writes it as a PNG. Nothing is asserted, so the output is only for reading.
 */
package com.melbemex.qgl.widget.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Runs the example under Robolectric: `mvn -B test -Dtest=SampleRun`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class SampleRun {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(SampleActivity::class.java).setup().get()
        val bar = activity.sideBar
        // This is 5 px inside the right edge, on the letter column. GLSideBarTest shows that
        // touches further left, over the bubble area, are not consumed.
        val x = bar.width - 5f
        // The UP ends the first touch, so the second DOWN starts a new one lower down. Only DOWN
        // steps print, since the letter is set when a touch lands.
        for ((action, fraction) in listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_UP to 0.2f, MotionEvent.ACTION_DOWN to 0.7f)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height * fraction, 0))
            if (action == MotionEvent.ACTION_DOWN) println("touched letter: ${activity.text.text}")
        }
        activity.toggle.performClick()
        // The looper is paused under Robolectric, so the toggle's animation frames run only while
        // this advances the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        println("toggle open: ${activity.toggle.open}, progress ${activity.toggle.progress}")

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and the write fails if no
        // target folder exists there.
        File("target/sample.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/sample.png")
    }
}
