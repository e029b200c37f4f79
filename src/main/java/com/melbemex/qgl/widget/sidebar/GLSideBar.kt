/*
 * Draws a vertical strip of index letters against the right padding of the view, with an optional
 * pill-shaped background and a circular bubble to its left that shows the chosen letter. Styled
 * attributes are read once at construction. onMeasure sizes the strip from the letters and font
 * metrics, then stores the strip's vertical bounds and item height. Touch handling and drawing
 * both depend on those bounds, so they only hold after a layout pass that follows bindLetters. A
 * touch maps its y to a letter index, calls the listener when the index changes, and fades the
 * bubble by animating bubbleAlpha.
 */
package com.melbemex.qgl.widget.sidebar

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.FloatRange
import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import com.melbemex.qgl.widget.R
import kotlin.math.ceil
import kotlin.math.min

class GLSideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * The view owns this copy; bindLetters replaces its contents rather than keeping the caller's
     * list.
     */
    private val letters = mutableListOf<String>()
    private var listener: ((index: Int, letter: String) -> Unit)? = null
    /**
     * -1 means no letter is chosen. monitorLetterChange compares the two indices to decide whether
     * the listener fires.
     */
    private var oldChooseIndex = -1
    private var currentChooseIndex = -1
    /**
     * The last touch y is kept after the finger lifts, so the bubble stays in place while it fades
     * out.
     */
    private var touchY = 0f

    /**
     * 气泡透明度
     */
    @set:Keep
    @get:Keep
    var bubbleAlpha = 0f
        set(value) {
            // Every set repaints the view, so each animator frame redraws the bubble.
            // ObjectAnimator reaches this setter by the name "bubbleAlpha", which is why the
            // accessors carry @Keep.
            field = value
            invalidate()
        }
    /**
     * Holds the fade in progress so a new touch or a new fade can cancel it.
     */
    private var bubbleAnimator: ObjectAnimator? = null

    /*索引属性值*/
    private var indexTextColor = 0
    private var indexTextSize = 0
    private var indexTextChooseColor = 0
    private var indexTextPaddingHorizontal = 0
    private var indexTextPaddingVertical = 0
    private var indexRectShow = false
    private var indexRectBgColor = 0
    private var indexRectStrokeColor = 0

    /*气泡属性值*/
    private var bubbleShow = true
    private var bubbleTextSize = 0
    private var bubbleTextColor = 0
    private var bubbleBgColor = 0
    private var bubbleSize = 0
    private var bubbleMarginIndex = 0

    /*索引背景矩形尺寸坐标*/
    private val indexRectF = RectF()
    /**
     * This field and the ones below are zero until the first onMeasure with letters, so touches
     * before layout match nothing.
     */
    private var indexRectWidth = 0f
    private var indexRectHeight = 0f
    private var indexRectStartY = 0f
    private var indexRectEndY = 0f
    private var letterItemHeight = 0f

    init {
        // Runs before the lazy paints below are first used, so they read sizes and colors that
        // initView has already set.
        initView(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun initView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        // Each attribute falls back to a library color or dimension resource. The array must be
        // recycled once it has been read.
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.GLSideBar, defStyleAttr, defStyleRes)
        indexTextColor = typedArray.getColor(
            R.styleable.GLSideBar_gsb_index_text_color,
            ContextCompat.getColor(context, R.color.gl_sidebar_index_text_color)
        )
        indexTextSize = typedArray.getDimensionPixelSize(
            R.styleable.GLSideBar_gsb_index_text_size,
            resources.getDimensionPixelSize(R.dimen.gl_sidebar_index_text_size)
        )
        indexTextChooseColor = typedArray.getColor(
            R.styleable.GLSideBar_gsb_index_text_choose_color,
            ContextCompat.getColor(context, R.color.gl_sidebar_index_text_choose_color)
        )
        indexTextPaddingHorizontal = typedArray.getDimensionPixelSize(
            R.styleable.GLSideBar_gsb_index_text_padding_horizontal,
            resources.getDimensionPixelSize(R.dimen.gl_sidebar_index_rect_padding_horizontal)
        )
        indexTextPaddingVertical = typedArray.getDimensionPixelSize(
            R.styleable.GLSideBar_gsb_index_text_padding_vertical,
            resources.getDimensionPixelSize(R.dimen.gl_sidebar_index_rect_padding_vertical)
        )

        // The background rect is off by default, while the bubble is on by default.
        indexRectShow = typedArray.getBoolean(R.styleable.GLSideBar_gsb_index_rect_show, false)
        indexRectBgColor = typedArray.getColor(
            R.styleable.GLSideBar_gsb_index_rect_bg_color,
            ContextCompat.getColor(context, R.color.gl_sidebar_index_rect_bg_color)
        )
        indexRectStrokeColor = typedArray.getColor(
            R.styleable.GLSideBar_gsb_index_rect_stroke_color,
            ContextCompat.getColor(context, R.color.gl_sidebar_index_rect_stroke_color)
        )

        bubbleShow = typedArray.getBoolean(R.styleable.GLSideBar_gsb_bubble_show, true)
        bubbleTextSize = typedArray.getDimensionPixelSize(
            R.styleable.GLSideBar_gsb_bubble_text_size,
            resources.getDimensionPixelSize(R.dimen.gl_sidebar_bubble_text_size)
        )
        bubbleTextColor = typedArray.getColor(
            R.styleable.GLSideBar_gsb_bubble_text_color,
            ContextCompat.getColor(context, R.color.gl_sidebar_bubble_text_color)
        )
        bubbleBgColor = typedArray.getColor(
            R.styleable.GLSideBar_gsb_bubble_bg_color,
            ContextCompat.getColor(context, R.color.gl_sidebar_bubble_bg_color)
        )
        bubbleSize = typedArray.getDimensionPixelSize(
            R.styleable.GLSideBar_gsb_bubble_size,
            resources.getDimensionPixelSize(R.dimen.gl_sidebar_bubble_size)
        )
        bubbleMarginIndex = typedArray.getDimensionPixelSize(
            R.styleable.GLSideBar_gsb_bubble_margin_index,
            resources.getDimensionPixelSize(R.dimen.gl_sidebar_bubble_margin_index)
        )
        typedArray.recycle()
    }

    /**********************************************************
     *                  各种Paint对象
     **********************************************************/

    private val letterPaint: TextPaint by lazy {
        // The color is left unset here because drawLetters assigns it per letter for the
        // chosen-letter highlight.
        TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
            textSize = indexTextSize.toFloat()
            textAlign = Paint.Align.CENTER
        }
    }

    private val bubbleTextPaint: TextPaint by lazy {
        TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
            color = bubbleTextColor
            textSize = bubbleTextSize.toFloat()
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Shared by the rect fill, the rect stroke and the bubble. Each user resets it first so
     * settings do not leak between them.
     */
    private val minorPaint: Paint by lazy { Paint() }


    /**********************************************************
     *                  外部调用接口
     **********************************************************/

    @MainThread
    fun bindLetters(letters: List<String>) {
        this.letters.clear()
        this.letters.addAll(letters)
        // Width and height both depend on the letters, so a new layout pass is needed and not just
        // a redraw.
        requestLayout()
    }

    fun setCurrentSelectLetter(letter: String?) {
        // Gives -1 for null or an unknown letter, which clears the highlight. The listener is not
        // called for a selection made from code.
        val newChooseIndex = letters.indexOf(letter)
        if (newChooseIndex == currentChooseIndex) return
        oldChooseIndex = currentChooseIndex
        currentChooseIndex = newChooseIndex
        invalidate()
    }

    fun setOnTouchLetterChangeListener(listener: ((index: Int, letter: String) -> Unit)?) {
        this.listener = listener
    }

    /**********************************************************
     *                  View事件及测量
     **********************************************************/

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val touchY = event.y
        val touchX = event.x
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A down event left of the strip returns false, so the rest of that gesture goes
                // elsewhere.
                if (touchX < measuredWidth - paddingRight - indexRectWidth) return false
                //不在索引区域范围就不处理了
                return if (touchY < indexRectStartY || touchY > indexRectEndY) false
                else {
                    // The index is updated before the change check. The fade is cancelled and
                    // alpha set to 1 so the bubble shows at once, and that setter also triggers
                    // the redraw.
                    monitorCoordinate(touchY)
                    monitorLetterChange()
                    bubbleAnimator?.cancel()
                    bubbleAlpha = 1f
                    true
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // The fade always starts from 1 over 300 ms, whatever the current alpha is.
                bubbleAlphaAnim(1f, 0f)
            }
            MotionEvent.ACTION_MOVE -> {
                // A move above or below the strip is clamped to the first or last letter.
                // Invalidate is still needed when the index is unchanged, because the bubble
                // follows touchY.
                monitorCoordinate(touchY)
                monitorLetterChange()
                invalidate()
            }
        }
        // Once down is accepted, move, up and cancel are all consumed.
        return true
    }

    /**
     * touch坐标监控
     *
     * @param y 触摸y坐标
     */
    private fun monitorCoordinate(y: Float) {
        // The previous index is saved so that monitorLetterChange can detect a change.
        touchY = y
        oldChooseIndex = currentChooseIndex
        currentChooseIndex = when {
            letters.isEmpty() -> -1
            y < indexRectStartY -> 0
            y > indexRectEndY -> letters.lastIndex
            else -> ((y - indexRectStartY) / letterItemHeight).toInt()
        }
    }

    /**
     * 监控字母变化通知
     */
    private fun monitorLetterChange() {
        if (currentChooseIndex != oldChooseIndex) {
            // The listener fires only on a real change to a valid index, so staying on one letter
            // does not call it again.
            if (currentChooseIndex in 0..letters.lastIndex) {
                listener?.invoke(currentChooseIndex, letters[currentChooseIndex])
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no letters, resolveSize(0, spec) yields 0 unless the parent forces an exact size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (letters.isEmpty()) {
            setMeasuredDimension(
                resolveSize(0, widthMeasureSpec),
                resolveSize(0, heightMeasureSpec)
            )
            return
        }

        // Rounding up keeps fractional text widths and heights from being clipped.
        val wantWidth: Int = ceil(measureWidth()).toInt()
        val wantHeight: Int = ceil(measureHeight()).toInt()
        setMeasuredDimension(
            resolveSize(wantWidth, widthMeasureSpec),
            resolveSize(wantHeight, heightMeasureSpec)
        )

        // This runs after setMeasuredDimension because it compares measuredHeight with the wanted
        // height.
        calculateIndexRectY(wantHeight)
    }

    /**
     * 计算宽
     */
    private fun measureWidth(): Float {
        var itemWidth = 0f
        letters.forEach {
            // The widest letter sets the strip width. For example, a widest letter of 20 with
            // padding 8 gives a strip 36 wide.
            itemWidth = letterPaint.measureText(it).coerceAtLeast(itemWidth)
        }
        indexRectWidth = itemWidth + (indexTextPaddingHorizontal * 2)
        // Room for the bubble diameter and its margin is reserved even when bubbleShow is false.
        return paddingLeft + paddingRight + bubbleSize + bubbleMarginIndex + indexRectWidth
    }

    /**
     * 计算高
     */
    private fun measureHeight(): Float {
        //一个字母的高度+垂直padding
        letterItemHeight = letterPaint.fontMetrics.let {
            // Each item is one full font line, from top to bottom, plus vertical padding on both
            // sides.
            it.bottom - it.top + (indexTextPaddingVertical * 2)
        }
        indexRectHeight = letterItemHeight * letters.size
        // Extra space above and below lets a bubble centered on the first or last item fit. With
        // bubble 60 and item 40, that adds 10 on each side, or nothing when the bubble is hidden
        // or smaller.
        return paddingTop + paddingBottom + indexRectHeight + (bubbleDiffRect() * 2)
    }

    /**
     * 气泡和索引矩形高度的差值
     */
    private fun bubbleDiffRect() =
        if (!bubbleShow) 0f else if (bubbleSize <= letterItemHeight) 0f else (bubbleSize - letterItemHeight) / 2

    /**
     * 计算索引区域矩形的开始和结束y值
     */
    private fun calculateIndexRectY(wantHeight: Int) {
        // A taller view centers the strip: with measured 800 and strip 400, the strip starts at
        // 200.
        indexRectStartY = if (measuredHeight > wantHeight) {
            //当measured > wantHeight 时为 (measuredHeight - indexRectHeight) / 2
            (measuredHeight - indexRectHeight) / 2
        } else {
            //否则为paddingTop + bubbleDiffRect()
            paddingTop + bubbleDiffRect()
        }
        // The end is clamped to the view height, so a view shorter than wanted cuts off the strip
        // and its touch area.
        indexRectEndY = min(indexRectStartY + indexRectHeight, measuredHeight.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        if (letters.isEmpty()) return
        // Drawing order puts the background under the letters and the bubble on top.
        if (indexRectShow) drawIndexRect(canvas)
        drawLetters(canvas)
        // The index check keeps -1 from reaching the list lookup.
        if (bubbleShow && bubbleAlpha > 0 && (currentChooseIndex in 0..letters.lastIndex)) {
            drawBubble(canvas, letters[currentChooseIndex])
        }
    }

    /**
     * 绘制索引矩形背景
     */
    private fun drawIndexRect(canvas: Canvas) {
        val rectLeft = measuredWidth - paddingRight - indexRectWidth
        // A radius of half the width gives the rect fully rounded ends.
        val rectRadius = indexRectWidth / 2f

        indexRectF.run {
            left = rectLeft
            right = rectLeft + indexRectWidth
            top = indexRectStartY
            bottom = indexRectEndY
        }

        // The same rect is filled first and then stroked, with a reset between so the fill
        // settings do not carry over.
        minorPaint.reset()
        minorPaint.style = Paint.Style.FILL
        minorPaint.color = indexRectBgColor
        minorPaint.isAntiAlias = true
        canvas.drawRoundRect(indexRectF, rectRadius, rectRadius, minorPaint)

        minorPaint.reset()
        minorPaint.style = Paint.Style.STROKE
        minorPaint.color = indexRectStrokeColor
        minorPaint.isAntiAlias = true
        canvas.drawRoundRect(indexRectF, rectRadius, rectRadius, minorPaint)
    }

    /**
     * 绘制索引字母
     */
    private fun drawLetters(canvas: Canvas) {
        if (letters.isEmpty()) return
        //水平居中。其实这里也有偏差，因为字母'L'靠左，'B'靠右，所以这里字母索引绘制时要交给textpading
        val textStartX = measuredWidth - paddingRight - indexRectWidth / 2
        var textStartY = indexRectStartY
        letters.forEachIndexed { index, letter ->
            letterPaint.color =
                if (index == currentChooseIndex) indexTextChooseColor else indexTextColor
            //此文本中心点y开始
            val letterHeight = letterPaint.fontMetrics.let { it.bottom - it.top }
            // This is the baseline offset that centers the font line within its item. With item
            // 40, top -30 and bottom 8, the result is 20 + 19 - 8 = 31.
            val delta = (letterItemHeight / 2) + (letterHeight / 2) - letterPaint.fontMetrics.bottom
            canvas.drawText(letter, textStartX, textStartY + delta, letterPaint)
            textStartY += letterItemHeight
        }
    }

    /**
     * 绘制索引气泡
     */
    private fun drawBubble(canvas: Canvas, letter: String) {
        val alpha = (bubbleAlpha * 255).toInt()
        // The bubble center sits left of the strip by the margin plus one radius.
        val bubbleStartX = measuredWidth - (paddingRight + indexRectWidth + bubbleMarginIndex + (bubbleSize / 2))
        val topRectY = indexRectStartY + (letterItemHeight / 2f)
        val bottomRectY = indexRectEndY - (letterItemHeight / 2f)
        // The bubble follows the finger but is clamped to the centers of the first and last items.
        val bubbleStartY = when {
            touchY < topRectY -> topRectY
            touchY > bottomRectY -> bottomRectY
            else -> touchY
        }
        minorPaint.reset()
        minorPaint.style = Paint.Style.FILL
        minorPaint.color = bubbleBgColor
        // Alpha is applied after color because setting a color also replaces its alpha.
        minorPaint.alpha = alpha
        minorPaint.isAntiAlias = true
        canvas.drawCircle(bubbleStartX, bubbleStartY, bubbleSize / 2f, minorPaint)
        //绘制完气泡后，开始绘制气泡text
        val letterHeight = bubbleTextPaint.fontMetrics.let { it.bottom - it.top }
        // This is the same baseline centering as drawLetters, but around the bubble's center y.
        val delta = bubbleStartY + (letterHeight / 2) - bubbleTextPaint.fontMetrics.bottom
        // This paint is never reset, so its alpha has to be set again on every draw.
        bubbleTextPaint.alpha = alpha
        canvas.drawText(letter, bubbleStartX, delta, bubbleTextPaint)
    }



    /**********************************************************
     *                  动画
     **********************************************************/

    private fun bubbleAlphaAnim(@FloatRange(from = 0.0, to = 1.0) vararg value: Float) {
        // Cancelling first stops an older fade from overwriting bubbleAlpha alongside the new one.
        bubbleAnimator?.cancel()
        val bubbleAnim = provideBubbleAnimator(*value)
        bubbleAnim.start()
        bubbleAnimator = bubbleAnim
    }

    /**
     * The property is animated by name through setBubbleAlpha, whose invalidate drives each frame.
     */
    private fun provideBubbleAnimator(vararg value: Float) = ObjectAnimator.ofFloat(
        this,
        "bubbleAlpha",
        *value
    ).apply {
        duration = 300
    }
}
