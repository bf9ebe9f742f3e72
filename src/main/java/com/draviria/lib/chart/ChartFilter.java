/*
 * Draws one rounded toggle box per chart line, wrapping into rows, and flips a line's visibility
 * when its box is tapped. calculate(width) has to run before the view draws or takes touches. It
 * measures each name, lays the boxes out left to right, fills checkRects, textWidths and
 * textHeights, and returns the height the view needs. onDraw paints each box from those arrays. A
 * tap passes through the GestureDetector to click, which toggles the ChartLine, notifies the
 * FilterListener and redraws.
 */
package com.draviria.lib.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.draviria.lib.R;
import com.draviria.lib.chart.entity.ChartLine;
import com.draviria.lib.utils.AndroidUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ChartFilter extends View {

	/**
	 * One box per entry of lines, at the same index; calculate builds it, so it stays null until
	 * calculate runs.
	 */
	public RectF[] checkRects;

	public GestureDetector gestureDetector;

	public Paint clearPaint;
	public Paint boxPaint;
	public Paint textPaint;

	public float[] textWidths;
	public float[] textHeights;

	public float textSize;
	public float cornerRadius;
	public float iconSize;
	public float itemHeight;
	public float horizontalPadding;
	public float iconGap;
	public float textGap;
	public float baselineOffset;
	public float rowSpacing;
	public float padding;
	public float borderWidth;
	public float availableWidth;

	public int rowCount;
	/**
	 * Layout cursors used inside calculate: currentX is the left edge of the box being placed and
	 * lineX is the right edge of the previous box.
	 */
	public float currentX;
	public float lineX;

	public Rect textBounds = new Rect();

	public List<ChartLine> lines;

	public ChartFilter(Context context, List<ChartLine> lines) {
		super(context);

		boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// A software layer gives the CLEAR paint an offscreen bitmap to erase into, so the hollow
		// inside of an unselected box turns transparent.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		boxPaint.setStrokeWidth(AndroidUtils.dpToPx(getContext(), 1f));
		boxPaint.setStyle(Paint.Style.STROKE);

		boxPaint.setStyle(Paint.Style.FILL);

		cornerRadius = AndroidUtils.dpToPx(getContext(), 20);

		textSize = AndroidUtils.dpToPx(getContext(), 16);
		textPaint.setTextSize(textSize);
		textPaint.setStyle(Paint.Style.FILL);

		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

		baselineOffset = (int) AndroidUtils.dpToPx(getContext(), 1);
		iconSize = (int) AndroidUtils.dpToPx(getContext(), 20);
		itemHeight = (int) AndroidUtils.dpToPx(getContext(), 41);

		horizontalPadding = (int) AndroidUtils.dpToPx(getContext(), 11);
		iconGap = (int) AndroidUtils.dpToPx(getContext(), 4);
		textGap = (int) AndroidUtils.dpToPx(getContext(), 8);
		rowSpacing = (int) AndroidUtils.dpToPx(getContext(), 6);
		padding = AndroidUtils.dpToPx(getContext(), 18);
		borderWidth = AndroidUtils.dpToPx(getContext(), 2);

		this.lines = lines;

		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				click(e.getX(), e.getY());
				return true;
			}
		});
	}

	/**
	 * Toggles only the first box that contains the point, and a miss still redraws; filterListener
	 * must be set before a tap lands on a box.
	 */
	private void click(float x, float y) {
		for (int i = 0; i < checkRects.length; i++) {
			if (checkRects[i].contains(x, y)) {
				if (lines.get(i).isVisible()) {
					lines.get(i).setVisible(false);
					filterListener.hide(i);
				} else {
					lines.get(i).setVisible(true);
					filterListener.show(i);
				}
				break;
			}
		}
		invalidate();
	}

	/**
	 * Field initializers run after super(context), so getContext() already works here.
	 */
	public Drawable checkIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_check_white_24dp);
	public RectF innerRect = new RectF();

	/**
	 * selected is the line's visibility. The box is always filled in the line colour. When
	 * unselected, the rect inset by borderWidth is erased to leave an outline and the name is
	 * drawn centred in the line colour. When selected, it gets a white check icon on the left and
	 * white text after it.
	 */
	private void drawCheck(Canvas canvas, ChartLine line, RectF rect, int i, boolean selected) {
		boxPaint.setColor(line.getColor());

		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, boxPaint);
		if (!selected) {
			textPaint.setColor(line.getColor());
			innerRect.set(rect.left + borderWidth, rect.top + borderWidth, rect.right - borderWidth, rect.bottom - borderWidth);
			canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, clearPaint);

			// Centres the text horizontally, and places the baseline so that the measured text
			// height sits centred in itemHeight, raised by baselineOffset.
			canvas.drawText(line.getName(), 0, line.getName().length, (rect.right - rect.left - textWidths[i]) / 2 + rect.left, rect.top + (itemHeight - textHeights[i]) / 2 + textHeights[i] - baselineOffset, textPaint);
		} else {
			textPaint.setColor(Color.WHITE);

			checkIcon.setBounds((int) rect.left + (int) horizontalPadding, (int) rect.top + (int) ((itemHeight - iconSize) / 2), (int) rect.left + (int) iconSize + (int) horizontalPadding, (int) rect.top + (int) iconSize + (int) ((itemHeight - iconSize) / 2));
			checkIcon.draw(canvas);

			canvas.drawText(line.getName(), 0, line.getName().length, rect.left + horizontalPadding + iconSize + iconGap, rect.top + (itemHeight - textHeights[i]) / 2 + textHeights[i] - baselineOffset, textPaint);
		}
	}

	private float getFullCheckWidth(float textWidth) {
		return horizontalPadding + horizontalPadding + iconSize + iconGap + textGap + textWidth;
	}

	/**
	 * Example at one pixel per dp with width 300: availableWidth is 264 and each box is 54 plus
	 * its text width. Names 100 and 120 wide put box 0 from 18 to 172 on row 0. Box 1 would span
	 * 178 to 352, past 282, so it wraps to row 1 at x 18 with top 18 + 41 + 6 = 65. The result is
	 * 36 + 41 + 41 + 6 = 124.
	 */
	public float calculate(int width) {
		availableWidth = width - padding * 2;

		textWidths = new float[lines.size()];
		textHeights = new float[lines.size()];
		checkRects = new RectF[lines.size()];
		rowCount = 0;
		lineX = padding;

		for (int i = 0; i < lines.size(); i++) {
			checkRects[i] = new RectF();

			textPaint.getTextBounds(lines.get(i).getName(), 0, lines.get(i).getName().length, textBounds);
			textWidths[i] = textBounds.width();
			textHeights[i] = textBounds.height();

			currentX = lineX + (rowCount == 0 && i == 0 ? 0 : rowSpacing);

			// A box that would cross the right padding starts a new row at the left padding; a box
			// wider than a whole row still gets a row of its own and overflows it.
			if (currentX + getFullCheckWidth(textBounds.width()) > padding + availableWidth) {
				rowCount++;
				currentX = padding;
			}
			lineX = currentX + getFullCheckWidth(textBounds.width());

			checkRects[i].left = currentX;
			checkRects[i].right = checkRects[i].left + getFullCheckWidth(textBounds.width());
			checkRects[i].top = padding + rowCount * itemHeight + rowCount * rowSpacing;
			checkRects[i].bottom = checkRects[i].top + itemHeight;
		}

		return (padding * 2) + itemHeight + rowCount * itemHeight + rowCount * rowSpacing;
	}

	@Override
	public void onDraw(Canvas canvas) {
		for (int i = 0; i < lines.size(); i++) {
			drawCheck(canvas, lines.get(i), checkRects[i], i, lines.get(i).isVisible());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Asks the ancestor four levels up, and through it the views above, not to intercept this
		// touch stream, so taps reach the boxes.
		getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
		if (gestureDetector.onTouchEvent(event)) return true;

		return super.onTouchEvent(event);
	}

	public interface FilterListener {
		void hide(int i);

		void show(int i);
	}

	public FilterListener filterListener;

	public void setFilterListener(FilterListener filterListener) {
		this.filterListener = filterListener;
	}
}
