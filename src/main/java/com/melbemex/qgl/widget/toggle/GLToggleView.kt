/*
 * Draws a pill-shaped switch whose round knob slides between the left and right ends of the track.
 * Setting open picks a target of 1 or 0. When the view is attached to a window, an ObjectAnimator
 * moves progress to that target over 300 ms by calling the kept progress setter by name; otherwise
 * progress jumps straight to it. Each change to progress invalidates the view, and onDraw places
 * the knob by progress while the track color follows open.
 */
package com.melbemex.qgl.widget.toggle

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.FloatRange
import androidx.annotation.Keep
import androidx.core.content.res.ResourcesCompat
import com.melbemex.qgl.widget.R
import com.melbemex.qgl.widget.util.dp2Px

/**
 * 开关
 * 支持外部调用控制开关
 */
class GLToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {


    var open = false
        set(value) {
            // Only a real change moves the knob, so setting the same value again leaves a running
            // slide untouched.
            if (field != value) {
                field = value
                moveTarget(
                    if (open) {
                        1.0F
                    } else {
                        0F
                    },
                    isAttachedToWindow
                )
            }
        }

    /**
     * Gap in pixels between the knob and the track edge, used on every side.
     */
    var circlePadding = 2.dp2Px


    // Accessed by name through ObjectAnimator
    @get:Keep
    @set:Keep
    var progress: Float = 0f
        set(value) {
            field = value
            // Redraws on each value the animator sets, so the knob follows the animation frame by
            // frame.
            invalidate()
        }


    private val paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColor(R.color.gl_toggle_bg_close)
        }
    }

    private val toggleClose: Int = getColor(R.color.gl_toggle_bg_close)

    private val toggleOpen: Int = getColor(R.color.gl_toggle_bg_open)

    private val bollPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColor(R.color.gl_toggle_boll)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Defaults to 40 by 24 dp, and resolveSize keeps an exact or smaller size required by the
        // parent's spec.
        val width = resolveSize(40.dp2Px.toInt(), widthMeasureSpec)
        val height = resolveSize(24.dp2Px.toInt(), heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            val cornerRadius = height / 2f
            paint.color = if (open) {
                toggleOpen
            } else {
                toggleClose
            }
            // Set on each draw, as the view may be laid out again at another size.
            rectF.set(0f, 0f, width.toFloat(), height.toFloat())
            it.drawRoundRect(
                rectF,
                cornerRadius,
                cornerRadius,
                paint
            )

            //绘制圆心boll
            val bollRadius = (height - 2 * circlePadding) / 2f
            // Knob travel span. For example, width 120, height 72 and padding 6 give a radius of
            // 30 and dis = 120 - 12 - 60 = 48, so progress 0.5 puts cx at 6 + 30 + 24 = 60, the
            // centre.
            val dis = width - circlePadding * 2 - 2 * bollRadius

            val cx = circlePadding + bollRadius + dis * progress
            val cy = circlePadding + bollRadius
            it.drawCircle(cx, cy, bollRadius, bollPaint)
        }
    }

    private val rectF = RectF()

    private var animator: ObjectAnimator? = null

    /**
     *
     * @param anim : Boolean 是否以动画执行 默认 执行动画
     */
    private fun moveTarget(@FloatRange(from = 0.0, to = 1.0) target: Float, anim: Boolean = true) {
        // A slide still running would go on setting progress against the new target.
        animator?.cancel()
        if (anim) {
            animator = obtainAnimator(target).also {
                it.duration = 300
                it.start()
            }
        } else {
            progress = target
        }
    }

    private fun obtainAnimator(@FloatRange(from = 0.0, to = 1.0) target: Float): ObjectAnimator {
        // Starts from the current progress, so a slide reversed midway continues from where the
        // knob stands instead of jumping to an end.
        return ObjectAnimator
            .ofFloat(
                this,
                "progress",
                progress,
                target
            )
    }


    private fun getColor(@ColorRes resId: Int): Int {
        return ResourcesCompat.getColor(resources, resId, context.theme)
    }

}
