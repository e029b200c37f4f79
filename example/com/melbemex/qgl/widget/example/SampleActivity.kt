/*
 * Builds the screen in code. A vertical column holds a large TextView and a toggle, and it sits
 * beside a sidebar bound to the letters A to Z. Touching a letter writes it into the TextView, and
 * each click flips the toggle's open state.
 */
package com.melbemex.qgl.widget.example

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.melbemex.qgl.widget.sidebar.GLSideBar
import com.melbemex.qgl.widget.toggle.GLToggleView

/**
 * The host app's part: a TextView, a GLToggleView and a GLSideBar bound to A to Z.
 */
class SampleActivity : Activity() {
    /**
     * These are lateinit and set only in onCreate, so SampleRun can reach the views after setup.
     * Reading one before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var text: TextView
    lateinit var toggle: GLToggleView
    lateinit var sideBar: GLSideBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        text = TextView(this).apply { textSize = 32f }
        toggle = GLToggleView(this).apply { setOnClickListener { open = !open } }
        sideBar = GLSideBar(this).apply {
            bindLetters(('A'..'Z').map { it.toString() })
            setOnTouchLetterChangeListener { _, letter -> text.text = letter }
        }
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(text)
            addView(toggle, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        }
        setContentView(LinearLayout(this).apply {
            // A width of 0 with weight 1 gives the column all the width the sidebar leaves, so the
            // sidebar keeps its measured width at the right edge.
            addView(column, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(sideBar)
        })
    }
}
