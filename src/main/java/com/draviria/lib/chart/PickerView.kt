/*
 * Shows a pick card over a chart: a touch's screen x is turned into a data x, the two surrounding
 * globalX points are found, and each line's value there is worked out. The card is then placed
 * near the point with dates, line names and values. Data flows from onDown or refresh through
 * drawPick and getPickDetails into the shared pickerDetails object, which is reported to the
 * PickListener and then drawn by onDraw. updateScene and onLayout set the padded x range and the
 * size that both the screen-to-data mapping and the data-to-screen mapping depend on. When an
 * already shown card is picked again, an AnimatorSet cross-fades changed dates and values between
 * oldPickerDetails and the new details.
 */
package com.draviria.lib.chart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.draviria.lib.R
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.PickerDetails
import com.draviria.lib.chart.entity.Scene
import com.draviria.lib.chart.entity.extentions.round
import com.draviria.lib.utils.AndroidUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The view cannot pick on its own data until setPickListener and updateScene have been called.
 * pick, refresh and clear dereference pickListener with !!, and getScreenY reads the lateinit
 * scene.
 */
class PickerView(context: Context, internal var chart: Chart) : View(context) {
    /**
     * Holds the globalX array the chart had at construction, so reassigning chart later does not
     * change which x points are searched or snapped to.
     */
    private val xArray = chart.globalX
    /**
     * df1 gives the weekday and day part and df2 the month and year part of the header; both use
     * Locale.US, so names do not follow the device language.
     */
    private val df1: DateFormat = SimpleDateFormat("EEE, dd", Locale.US)
    private val df2: DateFormat = SimpleDateFormat("MMM yyyy", Locale.US)
    private var arrow: Drawable? = null
    /**
     * Top-left corner of the card in view pixels. drawPick sets it, and onDraw and the onDown hit
     * test read it.
     */
    internal var left = 0f
    internal var top = 0f
    private var width = 0f
    private var height = 0f
    /**
     * Screen x of the picked point: the snapped data x for pick and the interpolated data x for
     * refresh.
     */
    internal var x = 0f
    private var arrowSize = 0f
    private var arrowPaddingRight = 0f
    private var arrowPaddingTop = 0f
    private var topPadding = 0f
    private var cardVerticalMarginTop = 0f
    private var cardVerticalMarginLeft = 0f
    private var cardHorizontalMargin = 0f
    private var cardHorizontalPadding = 0f
    private var cardVerticalPadding = 0f
    private var cornerRoundRadius = 0f
    private var paddingBetweenDates = 0f
    private var valFontSize = 0f
    private var valueWidth = 0f
    private var valTextPaint = Paint()
    private var circlePaint = Paint()
    private var platePaint = Paint()
    private var dateTextPaint = Paint()
    private var nameTextPaint = Paint()
    private var cardRect = RectF()
    lateinit var gestureDetector: GestureDetector
    private var minCardWidth = 0f
    internal var cardWidth = 0f
    internal var cardHeight = 0f
    private var cardBottomPadding = 0f
    private var dateFontSize = 0f
    private var dateRawHeight = 0f
    private var rawHeight = 0f
    private var circleBorderWidth = 0f
    private var circleRadius = 0f
    private var dateTopPadding = 0f
    private var horizontalPadding = 0
    /**
     * Snapshot of the details shown before the current change. drawDates and drawValue draw its
     * texts as the fading-out half of a transition, and the animator end listener replaces it with
     * a copy of the new details.
     */
    private var oldPickerDetails: PickerDetails? = null
    private var pickListener: PickListener? = null
    private var minX // in global x axe
            : Long = 0
    private var maxX // in global x axe
            : Long = 0
    private var horizontalPaddingInPercent // in global x axe
            : Long = 0
    /**
     * True while a card is on screen. It gates onDraw, the choice in drawPick between animating
     * and redrawing at once, refresh, and the tap-inside-card check.
     */
    private var picked = false
    private var animateDate1 = false
    private var animateDate2 = false
    private var animateValues = false
    private var date1Width = 0f
    private var date2Width = 0f
    private var fullDate1: String? = null
    private var fullDate2: String? = null
    private var paint = Paint()
    lateinit var scene: Scene
    /**
     * One instance reused for every pick: getPickDetails overwrites its fields and returns it, so
     * anything holding it, including the listener, sees later picks.
     */
    private val pickerDetails = PickerDetails()
    internal var date = Date()
    /**
     * Row counter for visible, pickable lines. It is reset on each onDraw, so rows stack without
     * gaps while the line index still selects data and color.
     */
    private var idx = 0

    // animation vars
    private val hideSizeAnimator = ValueAnimator()
    private val showSizeAnimator = ValueAnimator()
    private val hideAlphaAnimator = ValueAnimator()
    private val showAlphaAnimator = ValueAnimator()
    private val animatorSet = AnimatorSet()
    /**
     * The value alphas are kept here and not on the paints, because drawValue sets the paint color
     * first, and setting a color also resets the alpha.
     */
    private var showValueAlpha = 0
    private var hideValueAlpha = 0
    private var showDateTextPaint = Paint()
    private var hideDateTextPaint = Paint()
    private var showValTextPaint = Paint()
    private var hideValTextPaint = Paint()
    /**
     * Last touch x. refresh uses it to recompute the pick at the same screen position.
     */
    private var screenX = 0f

    init {
        init()
    }

    /**
     * Names longer than 12 characters become their first 9 characters plus three dots. For
     * example, a 15-character name is shown as 12 characters; names of 12 or fewer are returned
     * unchanged.
     */
    private fun cutChartName(name: CharArray): CharArray {
        var chartName = name
        if (name.size > 12) {
            chartName = (name.take(9) + listOf('.', '.', '.')).toCharArray()
        }
        return chartName
    }

    /**
     * Draws the header. The normal and hiding paints are right-aligned at start plus width, and
     * the showing paint is left-aligned at start, so old and new text occupy the same slot while
     * their size and alpha cross over.
     */
    private fun drawDates(canvas: Canvas, pickerDetails: PickerDetails) {
        date1Width = dateTextPaint.measureText(pickerDetails.date1)
        date2Width = dateTextPaint.measureText(pickerDetails.date2)

        // When both parts change, each whole header is drawn as one string, the new one
        // left-aligned and the old one right-aligned at the new string's measured end.
        if (animateDate1 && animateDate2) {
            fullDate1 = "${pickerDetails.date1} ${pickerDetails.date2}"
            fullDate2 = "${oldPickerDetails!!.date1} ${oldPickerDetails!!.date2}"

            // Width is measured with the unanimated dateTextPaint, so the old text's right edge
            // stays fixed while the animated sizes shrink and grow.
            date1Width = dateTextPaint.measureText(fullDate1)

            canvas.drawText(
                fullDate1!!,
                left + cardHorizontalPadding,
                top + cardVerticalPadding + dateTopPadding,
                showDateTextPaint
            )

            canvas.drawText(
                fullDate2!!,
                left + cardHorizontalPadding + date1Width,
                top + cardVerticalPadding + dateTopPadding,
                hideDateTextPaint
            )
        } else {
            if (animateDate1) {
                canvas.drawText(
                    pickerDetails.date1,
                    left + cardHorizontalPadding,
                    top + cardVerticalPadding + dateTopPadding,
                    showDateTextPaint
                )

                canvas.drawText(
                    oldPickerDetails!!.date1,
                    left + cardHorizontalPadding + date1Width,
                    top + cardVerticalPadding + dateTopPadding,
                    hideDateTextPaint
                )
            } else {
                // Right-aligned at the start plus date1Width, so the unchanged first part covers
                // the span from the padding to its own width.
                canvas.drawText(
                    pickerDetails.date1,
                    left + cardHorizontalPadding + date1Width,
                    top + cardVerticalPadding + dateTopPadding,
                    dateTextPaint
                )
            }

            // The second part starts paddingBetweenDates after the first part's measured width.
            if (animateDate2) {
                canvas.drawText(
                    pickerDetails.date2,
                    left + cardHorizontalPadding + date1Width + paddingBetweenDates,
                    top + cardVerticalPadding + dateTopPadding,
                    showDateTextPaint
                )

                canvas.drawText(
                    oldPickerDetails!!.date2,
                    left + cardHorizontalPadding + date1Width + paddingBetweenDates + date2Width,
                    top + cardVerticalPadding + dateTopPadding,
                    hideDateTextPaint
                )
            } else {
                // Formats the same date that drawPick stored from pickerDetails.x, so it shows the
                // same text as date2 for the current pick.
                canvas.drawText(
                    df2.format(this.date),
                    left + cardHorizontalPadding + date1Width + paddingBetweenDates + date2Width,
                    top + cardVerticalPadding + dateTopPadding,
                    dateTextPaint
                )
            }
        }
    }

    /**
     * exec false snaps the card and its values to the nearest globalX point, and true uses the
     * interpolated x and values.
     */
    private fun drawPick(screenX: Float, exec:Boolean) {
        this.screenX = screenX

        val pickerDetails = getPickDetails(screenX, exec)
        // The listener receives the reused pickerDetails before date1 and date2 are filled in
        // below.
        pickListener!!.pick(pickerDetails)

        // pickAvalible was just updated by getPickDetails. A line counts only if it is visible and
        // spans both bracketing indices.
        var chartLines = chart.chartLines.filter { it.isVisible && it.pickAvalible }
        val linesCount = chartLines.size
        // With no line to show, the card is hidden and the listener cleared instead of drawing an
        // empty card.
        if (linesCount == 0) {
            picked = false
            pickListener!!.clearPick()
            invalidate()
            return
        }

        cardWidth = minCardWidth
        // One row per shown line plus the header and bottom padding. With the dp values from init,
        // two lines give 2*24+34+6 = 88 dp.
        cardHeight = linesCount * rawHeight + dateRawHeight + cardBottomPadding
        // Screen y of maxValue, which is the highest value for type 1 charts and the sum of the
        // values otherwise. It decides whether the card fits above the point.
        val y = getScreenY(pickerDetails.maxValue)
        if (exec) {
            x = getScreenX(pickerDetails.x)
        } else {
            x = getScreenX(xArray[pickerDetails.closestXPosition])
        }
        date.time = pickerDetails.x
        pickerDetails.date1 = df1.format(date)
        pickerDetails.date2 = df2.format(date)
        // cardVerticalMarginTop is 0 dp, so this asks whether the point lies at least cardHeight
        // below topPadding. If so, the card is centered over x at the top; otherwise it is placed
        // beside x.
        if (y >= cardHeight + 2 * cardVerticalMarginTop + topPadding) {
            left = x - cardWidth / 2
            top = topPadding + cardVerticalMarginTop

            // Centering overflowed to the right, so the card moves to the left of x. For example,
            // with width 400, cardWidth 156 and x 380: left starts at 302 and ends at 380-156-14 =
            // 210.
            if (left + cardWidth > width) {
                top = topPadding + cardVerticalMarginLeft
                left = x - cardWidth - cardHorizontalMargin
            }

            // Centering overflowed to the left, so the card moves to the right of x.
            if (left < 0) {
                top = topPadding + cardVerticalMarginLeft
                left = x + cardHorizontalMargin
            }

        } else {
            top = topPadding + cardVerticalMarginLeft
            // Beside the point: to the left when there is room for the whole card, else to the
            // right.
            left = if (getScreenX(pickerDetails.x) > cardWidth) {
                x - cardWidth - cardHorizontalMargin
            } else {
                x + cardHorizontalMargin
            }
        }
        // A final clamp keeps the card fully inside the view whatever branch chose left.
        if (left + cardWidth > width) {
            left = width - cardWidth
        }
        if (left < 0) {
            left = 0f
        }

        cardRect.set(left, top, left + cardWidth, top + cardHeight)
        val oldDetails = this.oldPickerDetails
        // A re-pick while a card is shown animates from the old details. The showAlpha listener
        // invalidates on each frame, and the end listener takes the new snapshot.
        if (picked && oldDetails != null) {
            animateValues = true
            animateDate1 = pickerDetails.date1 != oldDetails.date1
            animateDate2 = pickerDetails.date2 != oldDetails.date2

            hideSizeAnimator.setFloatValues(dateFontSize, 0f)
            showSizeAnimator.setFloatValues(0f, dateFontSize)
            hideAlphaAnimator.setIntValues(255, 0)
            showAlphaAnimator.setIntValues(0, 255)
            animatorSet.start()
        } else {
            // The first pick has nothing to fade from, so the current details become the baseline
            // and are drawn at once.
            this.oldPickerDetails = pickerDetails.copy()
            invalidate()
        }

        // Set even after the animator starts, so the first frame's onDraw already treats the card
        // as shown.
        picked = true
    }

    /**
     * index selects the value and color in pickerDetails.values and chartLines, while idx from
     * onDraw selects the row.
     */
    private fun drawValue(canvas: Canvas, index: Int) {
        val v1Str = "${roundDoubleToShowInPicker(pickerDetails.values[index])}"
        // The old value comes from the snapshot, which is non-null once any pick has run while
        // picked.
        val v2Str = "${roundDoubleToShowInPicker(oldPickerDetails!!.values[index])}" + ""

        // The value is left-aligned at card right minus padding minus its width, so its right edge
        // lines up with the right-aligned fading old value drawn at card right minus padding.
        valueWidth = valTextPaint.measureText(v1Str)
        if (animateValues) {
            // Only values whose rounded text changed are cross-faded; equal text is drawn once at
            // full alpha.
            if (v1Str != v2Str) {
                showValTextPaint.color = chart.chartLines[index].color
                hideValTextPaint.color = chart.chartLines[index].color

                // Alpha is applied after the color because setting the color also replaces the
                // alpha.
                showValTextPaint.alpha = showValueAlpha
                hideValTextPaint.alpha = hideValueAlpha
                canvas.drawText(
                    v1Str,
                    left + cardWidth - valueWidth - cardHorizontalPadding,
                    top + cardVerticalPadding + dateRawHeight + rawHeight * idx,
                    showValTextPaint
                )

                canvas.drawText(
                    v2Str,
                    left + cardWidth - cardHorizontalPadding,
                    top + cardVerticalPadding + dateRawHeight + rawHeight * idx,
                    hideValTextPaint
                )
            } else {
                valTextPaint.color = chart.chartLines[index].color
                canvas.drawText(
                    v1Str,
                    left + cardWidth - valueWidth - cardHorizontalPadding,
                    top + cardVerticalPadding + dateRawHeight + rawHeight * idx,
                    valTextPaint
                )
            }
        } else {
            valTextPaint.color = chart.chartLines[index].color
            canvas.drawText(
                v1Str,
                left + cardWidth - valueWidth - cardHorizontalPadding,
                top + cardVerticalPadding + dateRawHeight + rawHeight * idx,
                valTextPaint
            )
        }

    }

    /**
     * Maps the touch into data units with the padded range that drawing uses, then finds the
     * globalX pair around it. If no pair brackets x, index1 and index2 stay 0. Example: x1=100,
     * x2=200, x=180 gives coefficient 0.8, so closestXPosition is index2.
     */
    private fun getPickDetails(screenX: Float, exect: Boolean): PickerDetails {
        // Inverse of getScreenX. For example, with minX 0, maxX 1000 and width 400, screenX 100
        // maps to x 250.
        val x = minX + (screenX.toDouble() / width) * (maxX - minX)
        var x1 = 0L
        var x2 = 0L
        var index1 = 0
        var index2 = 0
        for (i in 0 until xArray.size - 1) {
            x1 = xArray[i]
            x2 = xArray[i + 1]
            // The first pair containing x wins, so an x equal to a shared point takes the earlier
            // pair. When nothing matches, x1 and x2 keep the last pair's values for the
            // coefficient.
            if (x >= x1 && x <= x2) {
                index1 = i
                index2 = i + 1
                break
            }
        }

        val coefficient = (x - x1) / (x2 - x1)
        // Exactly 0.5 goes to index1.
        if (coefficient > 0.5f) {
            pickerDetails.closestXPosition = index2
        } else {
            pickerDetails.closestXPosition = index1
        }

        // Type 1 (judged by the first line) tracks the largest value, so it starts from the lowest
        // double; other types add the values up, so they start from 0.
        pickerDetails.maxValue = if (chart.chartLines[0].type == 1) {
            -Double.MAX_VALUE
        } else {
            0.0
        }
        if (!exect) {
            pickerDetails.x = xArray[pickerDetails.closestXPosition]
            // The array is indexed like chartLines, because paramIndex advances for every line;
            // lines without a value keep 0.0.
            pickerDetails.values = DoubleArray(chart.chartLines.size)
            var paramIndex = 0
            chart.chartLines.forEach { line ->
                var startGlobalXPosition = -1
                // Finds where the line's first and last x sit in globalX by exact equality. A line
                // whose ends are not in globalX keeps -1.
                for (i in 0 until chart.globalX.size) {
                    if (chart.globalX[i] == line.x.first()) {
                        startGlobalXPosition = i
                        break
                    }
                }

                var endGlobalXPosition = -1
                for (i in 0 until chart.globalX.size) {
                    if (chart.globalX[i] == line.x.last()) {
                        endGlobalXPosition = i
                        break
                    }
                }

                // A line is pickable only if visible and its own range covers both index1 and
                // index2; this is the flag that drawPick and onDraw filter on.
                if (startGlobalXPosition > index1 || endGlobalXPosition < index1 || startGlobalXPosition > index2 || endGlobalXPosition < index2 || !line.isVisible) {
                    line.pickAvalible = false
                } else {
                    line.pickAvalible = true
                    pickerDetails.values[paramIndex] =
                        line.y[pickerDetails.closestXPosition - startGlobalXPosition]
                    if (chart.chartLines.first().type == 1) {
                        if (pickerDetails.maxValue < pickerDetails.values[paramIndex]) {
                            pickerDetails.maxValue = pickerDetails.values[paramIndex]
                        }
                    } else {
                        pickerDetails.maxValue += pickerDetails.values[paramIndex]
                    }
                }
                paramIndex++
            }
        }
        else {
            // The interpolated data x. For example, with x1=100, x2=200 and coefficient 0.8 it is
            // 180.
            pickerDetails.x = (x1 + (x2 - x1) * coefficient).toLong()
            pickerDetails.values = DoubleArray(chart.chartLines.size)
            var paramIndex = 0
            chart.chartLines.forEach { line ->
                var startGlobalXPosition = -1
                for (i in 0 until chart.globalX.size) {
                    if (chart.globalX[i] == line.x.first()) {
                        startGlobalXPosition = i
                        break
                    }
                }

                var endGlobalXPosition = -1
                for (i in 0 until chart.globalX.size) {
                    if (chart.globalX[i] == line.x.last()) {
                        endGlobalXPosition = i
                        break
                    }
                }

                if (startGlobalXPosition > index1 || endGlobalXPosition < index1 || startGlobalXPosition > index2 || endGlobalXPosition < index2 || !line.isVisible) {
                    line.pickAvalible = false
                } else {
                    line.pickAvalible = true
                    // Linear interpolation between the two bracketing points. For example, with y
                    // 10 and 20 and coefficient 0.8 the value is 18.
                    pickerDetails.values[paramIndex] = line.y[index1 - startGlobalXPosition] +
                            (line.y[index2 - startGlobalXPosition]  - line.y[index1 - startGlobalXPosition]  ) * coefficient
                    if (chart.chartLines.first().type == 1) {
                        if (pickerDetails.maxValue < pickerDetails.values[paramIndex]) {
                            pickerDetails.maxValue = pickerDetails.values[paramIndex]
                        }
                    } else {
                        pickerDetails.maxValue += pickerDetails.values[paramIndex]
                    }
                }
                paramIndex++
            }
        }

        return pickerDetails
    }

    /**
     * For example, with minX 0, maxX 1000 and width 400, x 250 maps to 100 px.
     */
    private fun getScreenX(x: Long): Float {
        val screenWidth: Long = maxX - minX
        val left = (x - minX).toFloat()
        return left / screenWidth * width
    }

    private fun getScreenY(y: Double): Float {
        // height excludes topPadding, so minY maps to the bottom and maxY to topPadding. For
        // example, with minY 0, maxY 100, height 300 and topPadding 20, y 25 maps to 245.
        return (height - height * ((y - scene.minY) / (scene.maxY - scene.minY))).toFloat() + topPadding
    }

    private fun init() {
        // Software layer so platePaint's shadow layer is drawn on the rounded plate, which
        // hardware acceleration does not render for shapes on older platform versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        arrow = ContextCompat.getDrawable(context, R.drawable.arrow)
        arrowSize = AndroidUtils.dpToPx(context, 24f)
        arrowPaddingRight = AndroidUtils.dpToPx(context, 6f)
        arrowPaddingTop = AndroidUtils.dpToPx(context, 8f)

        minCardWidth = AndroidUtils.dpToPx(context, 156f)
        cardVerticalMarginTop = AndroidUtils.dpToPx(context, 0f)
        cardVerticalMarginLeft = AndroidUtils.dpToPx(context, 14f)
        cardHorizontalMargin = AndroidUtils.dpToPx(context, 14f)
        cardHorizontalPadding = AndroidUtils.dpToPx(context, 15f)
        cardVerticalPadding = AndroidUtils.dpToPx(context, 14f)

        // This later assignment, 13 dp, is the horizontal padding in effect.
        cardHorizontalPadding = AndroidUtils.dpToPx(context, 13f)
        cardBottomPadding = AndroidUtils.dpToPx(context, 6f)

        paddingBetweenDates = AndroidUtils.dpToPx(context, 6f)
        dateRawHeight = AndroidUtils.dpToPx(context, 34f)
        rawHeight = AndroidUtils.dpToPx(context, 24f)
        circleBorderWidth = AndroidUtils.dpToPx(context, 2f)
        circleRadius = AndroidUtils.dpToPx(context, 5f)

        cornerRoundRadius = AndroidUtils.dpToPx(context, 4f)
        dateTopPadding = AndroidUtils.dpToPx(context, 10f)

        paint.strokeWidth = AndroidUtils.dpToPx(context, 1f)
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE

        // The animators use this size as the full text size, so it must be set before any pick
        // animation runs.
        dateFontSize = AndroidUtils.dpToPx(context, 14f)
        dateTextPaint.isAntiAlias = true
        dateTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        dateTextPaint.textSize = dateFontSize
        // Right alignment here matches the x positions in drawDates, which put the text's end at
        // start plus its measured width.
        dateTextPaint.textAlign = Paint.Align.RIGHT

        showDateTextPaint.isAntiAlias = true
        showDateTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        showDateTextPaint.textSize = dateFontSize
        showDateTextPaint.textAlign = Paint.Align.LEFT

        hideDateTextPaint.isAntiAlias = true
        hideDateTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        hideDateTextPaint.textSize = dateFontSize
        hideDateTextPaint.textAlign = Paint.Align.RIGHT

        valFontSize = AndroidUtils.dpToPx(context, 14f)
        valTextPaint.isAntiAlias = true
        valTextPaint.textSize = AndroidUtils.dpToPx(context, 14f)
        valTextPaint.style = Paint.Style.FILL
        valTextPaint.textAlign = Paint.Align.LEFT
        valTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        showValTextPaint.isAntiAlias = true
        showValTextPaint.textSize = AndroidUtils.dpToPx(context, 14f)
        showValTextPaint.style = Paint.Style.FILL
        showValTextPaint.textAlign = Paint.Align.LEFT
        showValTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        hideValTextPaint.isAntiAlias = true
        hideValTextPaint.textSize = AndroidUtils.dpToPx(context, 14f)
        hideValTextPaint.style = Paint.Style.FILL
        hideValTextPaint.textAlign = Paint.Align.RIGHT
        hideValTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        nameTextPaint.isAntiAlias = true
        nameTextPaint.textSize = AndroidUtils.dpToPx(context, 14f)
        nameTextPaint.style = Paint.Style.FILL

        // The local circle stroke width of 2 is in pixels, not converted from dp.
        circlePaint = Paint().apply {
            color = Color.WHITE
            strokeWidth = 2f
            style = Paint.Style.STROKE
        }

        platePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }

        gestureDetector = GestureDetector(object :
            GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                // A tap inside a shown card keeps the current pick; any other touch picks at its
                // x. Returning true keeps the gesture sequence coming to this view.
                if (picked && e.x > left && e.x < left + cardWidth && e.y > top && e.y < top + cardHeight) {
                    return true
                }
                pick(e.x)
                return true
            }
        })

        applyTheme()

        // The hide animators shrink the old text from dateFontSize to 0, and the show animators
        // grow the new text, on both date and value paints.
        hideSizeAnimator.addUpdateListener {
            hideDateTextPaint.textSize = it.animatedValue as Float
            hideValTextPaint.textSize = it.animatedValue as Float
        }
        showSizeAnimator.addUpdateListener {
            showDateTextPaint.textSize = it.animatedValue as Float
            showValTextPaint.textSize = it.animatedValue as Float
        }
        // Date paints take the alpha directly, while value alphas go through fields that drawValue
        // applies after setting the color.
        hideAlphaAnimator.addUpdateListener {
            hideDateTextPaint.alpha = it.animatedValue as Int
            hideValueAlpha = it.animatedValue as Int
        }
        // Only this listener invalidates; the four animators share one set and one duration, so
        // one redraw per frame covers all of them.
        showAlphaAnimator.addUpdateListener {
            showDateTextPaint.alpha = it.animatedValue as Int
            showValueAlpha = it.animatedValue as Int
            invalidate()
        }
        animatorSet.playTogether(
            hideSizeAnimator,
            showSizeAnimator,
            hideAlphaAnimator,
            showAlphaAnimator
        )
        animatorSet.duration = ChartView.ANIMATOR_DURATION
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // After the transition the new details become the baseline and the flags drop, so
            // later frames draw plain text.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                oldPickerDetails = this@PickerView.pickerDetails.copy()
                animateDate1 = false
                animateDate2 = false
                animateValues = false
            }
        })
    }

    /**
     * Values below 10 use round(4), values between 10 and 100 exclusive use round(2), and values
     * above 100 use round(0). Exactly 10 and 100 reach the last branch, so 100 is shown with
     * round(4).
     */
    private fun roundDoubleToShowInPicker(value: Double): Double {
        return if (value < 10) {
            value.round(4)
        } else if (value > 10 && value < 100) {
            value.round(2)
        } else if (value > 100) {
            value.round(0)
        } else {
            value.round(4)
        }
    }

    /**
     * Reads the static ChartView.THEME and recolors the paints. It does not invalidate, so a
     * redraw is needed before a theme change shows.
     */
    fun applyTheme() {

        if (ChartView.THEME == ChartView.THEME_DARK) {
            paint.color = resources.getColor(R.color.darkPickerLineColor)
            dateTextPaint.color = ContextCompat.getColor(context, R.color.darkPlaneTextColor)
            showDateTextPaint.color = ContextCompat.getColor(context, R.color.darkPlaneTextColor)
            hideDateTextPaint.color = ContextCompat.getColor(context, R.color.darkPlaneTextColor)
            platePaint.color = ContextCompat.getColor(context, R.color.darkPlaneColor)
            nameTextPaint.color = ContextCompat.getColor(context, R.color.darkPlaneTextColor)
            platePaint.setShadowLayer(
                AndroidUtils.dpToPx(this.context, 3f),
                0f,
                0f,
                ContextCompat.getColor(context, R.color.darkPlateShadowColor)

            )
        } else {
            dateTextPaint.color = ContextCompat.getColor(context, R.color.planeTextColor)
            showDateTextPaint.color = ContextCompat.getColor(context, R.color.planeTextColor)
            hideDateTextPaint.color = ContextCompat.getColor(context, R.color.planeTextColor)
            paint.color = resources.getColor(R.color.pickerLineColor)
            platePaint.color = ContextCompat.getColor(context, R.color.planeColor)
            nameTextPaint.color = ContextCompat.getColor(context, R.color.planeTextColor)
            platePaint.setShadowLayer(
                AndroidUtils.dpToPx(this.context, 3f),
                0f,
                0f,
                ContextCompat.getColor(context, R.color.plateShadowColor)

            )
        }

    }

    /**
     * Hides the card and notifies the listener; the next pick starts a fresh baseline instead of
     * animating.
     */
    fun clear() {
        picked = false
        pickListener!!.clearPick()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (picked) {
            // The plate is drawn first so the texts and arrow land on top of it.
            canvas.drawRoundRect(cardRect, cornerRoundRadius, cornerRoundRadius, platePaint)

            drawDates(canvas, pickerDetails)
            idx = 0
            chart.chartLines.forEachIndexed { i, line ->
                if (line.isVisible && line.pickAvalible) {
                    canvas.drawText(
                        cutChartName(line.name), 0, cutChartName(line.name).size,
                        left + cardHorizontalPadding,
                        top + cardVerticalPadding + dateRawHeight + rawHeight * (idx),
                        nameTextPaint
                    )

                    drawValue(canvas, i)
                    idx++
                }
            }

            // The arrow sits in the card's top-right corner, inset by arrowPaddingRight and
            // arrowPaddingTop.
            arrow!!.setBounds(
                (left + cardWidth - arrowPaddingRight - arrowSize).toInt(),
                (top + arrowPaddingTop).toInt(),
                (left + cardWidth - arrowPaddingRight).toInt(),
                (top + arrowPaddingTop + arrowSize).toInt()
            )
            arrow!!.draw(canvas)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        width = (right - left).toFloat()
        // topPadding is removed from the drawable height, so setTopPadding takes effect in
        // getScreenY only after the next layout.
        height = (bottom - top).toFloat() - topPadding
        // The padding in x units depends on width, so a size change recomputes the scene range.
        if (changed && ::scene.isInitialized) updateScene(scene)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (gestureDetector.onTouchEvent(event)) {
            true
        } else super.onTouchEvent(event)
    }

    fun pick(screenX: Float) {
        // A touch snaps to the nearest globalX point.
        drawPick(screenX, false)
    }

    fun refresh() {
        if (picked) {
            // Recomputes at the last touch position with interpolation, for example after the
            // visible lines or scene change.
            drawPick(screenX, true)
        }
    }

    fun setHorizontalPadding(horizontalPadding: Int) {
        // The value is in pixels and is used only at the next updateScene.
        this.horizontalPadding = horizontalPadding
    }

    fun setPickListener(pickListener: PickListener) {
        this.pickListener = pickListener
    }

    fun setTopPadding(topPadding: Float) {
        this.topPadding = topPadding
    }

    /**
     * Turns the pixel padding into x-axis units using the current width, so it needs a completed
     * layout, which recomputes it. Example: range 1000, padding 20 and width 400 gives 50 on each
     * side.
     */
    fun updateScene(scene: Scene) {
        this.scene = scene
        // toLong truncates, so padding worth less than one x unit becomes 0.
        horizontalPaddingInPercent =
            ((scene.maxX - scene.minX).toDouble() * horizontalPadding / width.toDouble()).toLong()
        minX = scene.minX - horizontalPaddingInPercent
        maxX = scene.maxX + horizontalPaddingInPercent
    }

    /**
     * pick gets the view's reused PickerDetails; clearPick is called when the card hides because
     * of clear or because no line can be shown.
     */
    interface PickListener {
        fun pick(pickDetails: PickerDetails)
        fun clearPick()
    }
}
