/*
 * Checks the dp2Px extension and TestHi.sayHi, capturing System.out to compare what sayHi prints
 * with what it returns.
 */
package com.melbemex.qgl.widget.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    @Config(qualifiers = "hdpi")
    fun dp2PxScalesByTheSystemDensityAndRounds() {
        // hdpi is density 1.5, so 3 dp is 4.5 px, which the assertion expects as 5.0.
        assertEquals(5.0f, 3.dp2Px)
    }

    @Test
    fun sayHiPrintsAndReturnsTheGreeting() {
        val out = ByteArrayOutputStream()
        val old = System.out
        // With autoflush on, the print reaches the buffer at once. The finally block restores
        // System.out even when the assertion fails.
        System.setOut(PrintStream(out, true))
        try {
            assertEquals("hi jdoe42", TestHi().sayHi())
        } finally {
            System.setOut(old)
        }
        assertEquals("hi jdoe42", out.toString().trim())
    }
}
