/*
 * Draws a range selector over the chart's full x-range and lets the user drag either edge or slide
 * the whole window. updateChart sets the global bounds and a full-width selection on its first
 * call. After that, touches go through a GestureDetector. onDown picks the drag mode from where
 * the finger lands. onScroll converts the pixel distance into x units, updates selectedMinX and
 * selectedMaxX through moveSlider or changeSliderWidth, reports them to the ChangeListener and
 * schedules onStopScroll. onDraw maps the selection back to pixels with getScreenX. The listener
 * must be set before updateChart or any scroll.
 */
package com.draviria.lib.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.draviria.lib.R;
import com.draviria.lib.chart.entity.Chart;
import com.draviria.lib.chart.entity.Scene;
import com.draviria.lib.utils.AndroidUtils;

public class SliderView extends View {

    public float margin;
    public float gripWidth;
    public float gripHeight;
    public float cornerRadius;
    public float gripRadius;
    public float handleWidth;
    public float touchStartX;
    public float touchEndX;
    /**
     * A fifth of the selection's pixel width. A touch within this distance of an edge grabs that
     * edge.
     */
    public float edgeTolerance;

    public Paint backgroundPaint = new Paint();
    public Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF rect = new RectF();
    public int selectionColor;
    public int borderColor;

    // 0 - dragging the left edge, 1 - dragging the right edge, 2 - moving the whole selection
    public short dragMode;

    public Scene scene;

    public ChangeListener changeListener;

    /**
     * globalMinX and globalMaxX are the first and last entries of the chart's global x array, in x
     * units rather than pixels.
     */
    public long globalMinX;

    public long globalMaxX;

    public long selectedMinX;

    public long selectedMaxX;

    /**
     * Width of the selection in x units. moveSlider uses it to keep the width fixed while sliding.
     */
    public long selectedRange;

    /**
     * Smallest allowed selection width in x units, taken from the scene.
     */
    public long minSliderWidth;

    public float screenStartX;
    public float screenEndX;

    public GestureDetector gestureDetector;

    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted again after every scroll event, so onStopScroll fires once, 100 ms after scrolling
     * stops.
     */
    public Runnable stopScrollRunnable = () -> changeListener.onStopScroll();

    public SliderView(Context context) {
        super(context);
        init();
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * distanceX is a fraction of the view width; positive means the finger moved left. For
     * example, a 1000-unit range, a 500 px view and a 50 px move left give 0.1, so the grabbed
     * edge moves left by 100 units. Growing is clamped to the global bounds, and shrinking is
     * clamped to minSliderWidth.
     */
    private void changeSliderWidth(float distanceX) {
        if (dragMode == 0) {
            if (distanceX > 0) {
                selectedMinX -= (long) Math.abs((globalMaxX - globalMinX) * distanceX);
                if (selectedMinX < globalMinX) selectedMinX = globalMinX;
            } else {
                selectedMinX += (long) Math.abs((globalMaxX - globalMinX) * distanceX);
                if (selectedMaxX - selectedMinX < minSliderWidth)
                    selectedMinX = selectedMaxX - minSliderWidth;
            }
        } else {
            if (distanceX > 0) {
                selectedMaxX -= (long) Math.abs((globalMaxX - globalMinX) * distanceX);
                if (selectedMaxX - selectedMinX < minSliderWidth)
                    selectedMaxX = selectedMinX + minSliderWidth;
            } else {
                selectedMaxX += (long) Math.abs((globalMaxX - globalMinX) * distanceX);
                if (selectedMaxX > globalMaxX) selectedMaxX = globalMaxX;
            }
        }
        // The range is recomputed so later slides keep the new width.
        selectedRange = selectedMaxX - selectedMinX;
    }

    /**
     * Linear map from x units to pixels. With a range of 1000 to 2000 and a 500 px width, x = 1500
     * maps to 250.
     */
    private float getScreenX(long x) {
        return ((float) (x - globalMinX) / (float) (globalMaxX - globalMinX)) * getWidth();
    }

    private void init() {
        // A software layer makes the CLEAR paint erase to transparency inside this view's own
        // layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        backgroundPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        margin = Math.round(AndroidUtils.dpToPx(getContext(), 1));
        gripWidth = Math.round(AndroidUtils.dpToPx(getContext(), 2));
        gripHeight = Math.round(AndroidUtils.dpToPx(getContext(), 11));
        gripRadius = Math.round(AndroidUtils.dpToPx(getContext(), 2));
        handleWidth = Math.round(AndroidUtils.dpToPx(getContext(), 11));
        cornerRadius = Math.round(AndroidUtils.dpToPx(getContext(), 6));
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // This compares the current touch with the touch-down point, not with the last
                // event. A finger left of where it started gives direction 0.
                if (e1.getX() > e2.getX()) scene.setMoveDirection(0);
                else scene.setMoveDirection(1);

                // Pixels become a fraction of the width, which the helpers scale by the global
                // range.
                distanceX /= getWidth();
                if (dragMode == 2) {
                    moveSlider(distanceX);
                    // resize is false when sliding and true when an edge is dragged.
                    changeListener.onSliderChanged(selectedMinX, selectedMaxX, false);
                } else {
                    changeSliderWidth(distanceX);
                    changeListener.onSliderChanged(selectedMinX, selectedMaxX, true);
                }

                handler.removeCallbacks(stopScrollRunnable);
                handler.postDelayed(stopScrollRunnable, 100);
                invalidate();
                return true;
            }


            @Override
            public boolean onDown(MotionEvent e) {
                // Before updateChart there is no selection to drag.
                if (scene == null) return false;
                // Example: a selection from 100 to 300 px gives a tolerance of 40. Touches below
                // 60 or above 340 are refused, and the View receives no further events of that
                // gesture. Touches between 140 and 260 slide the selection. Touches from 60 to 140
                // grab the left edge, and any other touch grabs the right edge.
                touchStartX = getScreenX(selectedMinX);
                touchEndX = getScreenX(selectedMaxX);
                edgeTolerance = (touchEndX - touchStartX) / 5f;
                if (e.getX() < touchStartX - edgeTolerance || e.getX() > touchEndX + edgeTolerance)
                    return false;
                if (e.getX() > touchStartX + edgeTolerance && e.getX() < touchEndX - edgeTolerance)
                    dragMode = 2;
                else if (e.getX() <= touchStartX + edgeTolerance && e.getX() >= touchStartX - edgeTolerance)
                    dragMode = 0;
                else dragMode = 1;
                return true;
            }
        });

        applyTheme();
    }

    /**
     * Both edges move by the same amount. The edge on the side of travel is clamped to the global
     * bounds, and the other edge is set from selectedRange, so the width never changes.
     */
    private void moveSlider(float distanceX) {
        if (distanceX > 0) {
            selectedMinX -= (long) Math.abs((globalMaxX - globalMinX) * distanceX);
            if (selectedMinX < globalMinX) selectedMinX = globalMinX;
            selectedMaxX = selectedMinX + selectedRange;
        } else {
            selectedMaxX += (long) Math.abs((globalMaxX - globalMinX) * distanceX);
            if (selectedMaxX > globalMaxX) selectedMaxX = globalMaxX;
            selectedMinX = selectedMaxX - selectedRange;
        }
    }

    public void applyTheme() {
        // Colours are read only here, so a theme change needs another call.
        if (ChartView.THEME == ChartView.THEME_LIGHT) {
            selectionColor = ContextCompat.getColor(getContext(), R.color.sliderDark);
            borderColor = ContextCompat.getColor(getContext(), R.color.sliderLight);
        } else {
            selectionColor = ContextCompat.getColor(getContext(), R.color.darkSliderDark);
            borderColor = ContextCompat.getColor(getContext(), R.color.darkSliderLight);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing order: fill the background, cut a rounded hole and refill it with the border
        // colour, draw the selection, then clear its inside. That leaves handles of handleWidth
        // and margin strips, with white grips centred in each handle.
        screenStartX = getScreenX(selectedMinX);
        screenEndX = getScreenX(selectedMaxX);
        if (ChartView.THEME == ChartView.THEME_DARK)
            backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.darkChartViewBackgroundColor));
        else
            backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.chartViewBackgroundColor));
        backgroundPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        backgroundPaint.setColor(borderColor);
        rect.set(0, margin, getWidth(), getHeight() - margin);
        // Clearing first means the border colour replaces the background pixels instead of
        // blending over them.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, clearPaint);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
        backgroundPaint.setColor(selectionColor);
        rect.set(screenStartX, 0, screenEndX, getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
        // The cleared window shows whatever lies beneath this view.
        canvas.drawRect(screenStartX + handleWidth, 0 + margin, screenEndX - handleWidth, getHeight() - margin, clearPaint);
        backgroundPaint.setColor(Color.WHITE);
        // The grip sits (handleWidth - gripWidth) / 2 inside the edge: a 33 px handle with a 6 px
        // grip gives 13.5 px.
        rect.set(screenStartX + (handleWidth - gripWidth) / 2f, (getHeight() - gripHeight) / 2f + 0, screenStartX + (handleWidth - gripWidth) / 2f + gripWidth, getHeight() - (getHeight() - gripHeight) / 2f);
        canvas.drawRoundRect(rect, gripRadius, gripRadius, backgroundPaint);
        rect.set(screenEndX - (handleWidth - gripWidth) / 2f - gripWidth, (getHeight() - gripHeight) / 2f + 0, screenEndX - (handleWidth - gripWidth) / 2f, getHeight() - (getHeight() - gripHeight) / 2f);
        canvas.drawRoundRect(rect, gripRadius, gripRadius, backgroundPaint);


    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // Stops the third ancestor from intercepting drags, so it cannot take over this view's
        // gestures. This needs at least three parents.
        getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override public boolean performClick() {
        return super.performClick();
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Bounds and the selection are set only on the first call. Later calls re-report the current
     * selection as a resize and redraw.
     */
    public void updateChart(Chart chart, Scene scene) {
        if (this.scene == null) {
            this.scene = scene;
            globalMinX = chart.getGlobalX()[0];
            globalMaxX = chart.getGlobalX()[chart.getGlobalX().length - 1];
            selectedMinX = globalMinX;
            selectedMaxX = globalMaxX;
            selectedRange = selectedMaxX - selectedMinX;
            minSliderWidth = scene.getMinSliderWidth();
        }
        changeListener.onSliderChanged(selectedMinX, selectedMaxX, true);
        invalidate();
    }

    public interface ChangeListener {
        void onSliderChanged(long selectedMin, long selectedMax, boolean resize);

        void onStopScroll();
    }
}
