/*
 * Animates the chart's horizontal grid when the visible y-range changes, and fades the grid in or
 * out. grid1 and scaledGrid1 carry the incoming range, and grid2 and scaledGrid2 carry the
 * outgoing one. The scaled pair is used only when the chart has a second y-scale. Five
 * ValueAnimators run together in one AnimatorSet: their listeners write scale factors and alphas
 * into the shared GridState objects, and only the grid1 scale listener passes them to
 * ChartGridView each frame. update starts a range change, or queues the newest one while the set
 * is running; startAppear and startDisappear run a pure fade.
 */
package com.draviria.lib.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.draviria.lib.chart.entity.Chart;
import com.draviria.lib.chart.entity.GridState;
import com.draviria.lib.chart.entity.Scene;

public class ChartGridAnimator {

	public ValueAnimator grid1ScaleAnimator;
	public ValueAnimator grid1AlphaAnimator;
	public ValueAnimator grid2ScaleAnimator;
	public ValueAnimator grid2AlphaAnimator;
	public ValueAnimator appearAnimator;

	public AnimatorSet animatorSet;

	/**
	 * Set by process to whether either bound moved between the old and the new scene.
	 */
	public boolean sceneChanged;

	public float maxDelta;
	public float minDelta;

	/**
	 * At most one of these is true, and update clears both. While either is set, the scale and
	 * grid alpha listeners leave the grids alone and only appearAnimator changes alpha.
	 */
	public boolean appear;
	public boolean disappear;

	/**
	 * Newest range change that arrived while the set was running; a later call overwrites it, and
	 * onAnimationEnd promotes it to the current pair.
	 */
	public Scene nextNewScene;
	public Scene nextOldScene;

	public Scene currentOldScene;
	public Scene currentNewScene;
	public Scene appearScene;

	public GridState grid1;
	public GridState grid2;

	public GridState scaledGrid1;
	public GridState scaledGrid2;

	public Chart chart;

	public ChartGridView chartGridView;

	/**
	 * Refreshed by update; at zero or below, the listeners stop changing scale and alpha.
	 */
	public int visibleCount;

	public ChartGridAnimator() {

		grid1ScaleAnimator = new ValueAnimator();
		grid1AlphaAnimator = new ValueAnimator();
		grid2ScaleAnimator = new ValueAnimator();
		grid2AlphaAnimator = new ValueAnimator();

		appearAnimator = new ValueAnimator();

		animatorSet = new AnimatorSet();

		grid1 = new GridState();
		grid2 = new GridState();
		scaledGrid1 = new GridState();
		scaledGrid2 = new GridState();

		// During a fade, the grid faded is grid1, unless the chart has a second y-scale and the
		// unscaled axis's line is hidden (appear) or not animating (disappear); then scaledGrid1
		// is faded instead.
		appearAnimator.addUpdateListener(animation -> {
			if (appear) {
				if (chart.getYScaled() && !chart.getVisibleChartLines().get(appearScene.getNotScaledYIndex()).isVisible()) {
					scaledGrid1.alpha = (Integer) animation.getAnimatedValue();
				} else {
					grid1.alpha = (Integer) animation.getAnimatedValue();
				}
			} else if (disappear) {
				if (chart.getYScaled() && !chart.getVisibleChartLines().get(appearScene.getNotScaledYIndex()).isAnimationInProcess()) {
					scaledGrid1.alpha = (Integer) animation.getAnimatedValue();
				} else {
					grid1.alpha = (Integer) animation.getAnimatedValue();
				}
			}
		});

		grid1ScaleAnimator.addUpdateListener(animation -> {

			// This listener triggers the redraw each frame: even when scaling is frozen it still
			// passes the grids to the view, adding the scaled pair only when the chart has a
			// second y-scale.
			if (appear || disappear || visibleCount <= 0) {
				if (chart.getYScaled()) {
					chartGridView.update(grid1, grid2, scaledGrid1, scaledGrid2);
					return;
				}
			} else if (chart.getYScaled()) {
				grid1.scaleFactor = (Float) animation.getAnimatedValue();
				scaledGrid1.scaleFactor = (Float) animation.getAnimatedValue();
				chartGridView.update(grid1, grid2, scaledGrid1, scaledGrid2);
				return;
			} else {
				grid1.scaleFactor = (Float) animation.getAnimatedValue();
			}
			chartGridView.update(grid1, grid2);
		});

		grid1AlphaAnimator.addUpdateListener(animation -> {

			if (appear || disappear || visibleCount <= 0) {

			} else if (chart.getYScaled()) {
				Scene scene = chartGridView.getScene();

				if (scene == null) return;

				// The incoming grid of each axis follows the alpha only while that axis's line is
				// visible, and is set to 0 otherwise.
				if (chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).isVisible()) {
					grid1.alpha = (Integer) animation.getAnimatedValue();
				} else {
					grid1.alpha = 0;
				}

				if (chart.getVisibleChartLines().get(scene.getScaledYIndex()).isVisible()) {
					scaledGrid1.alpha = (Integer) animation.getAnimatedValue();
				} else {
					scaledGrid1.alpha = 0;
				}

			} else {
				grid1.alpha = (Integer) animation.getAnimatedValue();
			}
		});

		grid2ScaleAnimator.addUpdateListener(animation -> {

			if (appear || disappear || visibleCount <= 0) {

			} else {
				grid2.scaleFactor = (Float) animation.getAnimatedValue();
				if (chart.getYScaled()) {
					scaledGrid2.scaleFactor = (Float) animation.getAnimatedValue();
				}
			}
		});

		grid2AlphaAnimator.addUpdateListener(animation -> {

			if (appear || disappear || visibleCount <= 0) {

			} else if (chart.getYScaled()) {
				Scene scene = chartGridView.getScene();

				if (scene == null) return;

				// An outgoing grid is hidden while its line is animating; if the line is neither
				// animating nor visible, its alpha keeps its last value.
				if (chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).isAnimationInProcess()) {
					grid2.alpha = 0;
				} else if (chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).isVisible()) {
					grid2.alpha = (Integer) animation.getAnimatedValue();
				}

				if (chart.getVisibleChartLines().get(scene.getScaledYIndex()).isAnimationInProcess()) {
					scaledGrid2.alpha = 0;
				} else if (chart.getVisibleChartLines().get(scene.getScaledYIndex()).isVisible()) {
					scaledGrid2.alpha = (Integer) animation.getAnimatedValue();
				}
			} else {
				grid2.alpha = (Integer) animation.getAnimatedValue();
			}
		});

		animatorSet.setDuration(ChartView.ANIMATOR_DURATION);

		animatorSet.playTogether(grid1ScaleAnimator, grid1AlphaAnimator, grid2ScaleAnimator, grid2AlphaAnimator, appearAnimator);

		// Chains queued changes: when a run ends, the pending pair becomes current and a new run
		// starts, so after several quick updates only the newest one is animated next.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (nextOldScene != null && nextNewScene != null) {
					currentOldScene = nextOldScene;
					currentNewScene = nextNewScene;
					nextOldScene = null;
					nextNewScene = null;

					process();
				}
			}
		});
	}

	/**
	 * Sets gridCenter to 1. A falling max (delta < 0) grows the new grid from 0 to 1 while the old
	 * one grows from 1 to 2. A rising max shrinks the new grid from 2 to 1 and the old one from 1
	 * to 0.
	 */
	private void animateMaxYChange(float delta) {
		grid1.gridCenter = 1;
		grid2.gridCenter = 1;

		if (chart.getYScaled()) {
			scaledGrid1.gridCenter = 1;
			scaledGrid2.gridCenter = 1;
		}

		if (delta < 0) {
			grid1ScaleAnimator.setFloatValues(0, 1);
			grid2ScaleAnimator.setFloatValues(1, 2);
		} else {
			grid1ScaleAnimator.setFloatValues(2, 1);
			grid2ScaleAnimator.setFloatValues(1, 0);
		}
	}

	/**
	 * Same idea anchored at gridCenter -1, with 0.7 instead of 0 as the small end.
	 */
	private void animateMinYChange(float delta) {
		grid1.gridCenter = -1;
		grid2.gridCenter = -1;

		if (chart.getYScaled()) {
			scaledGrid1.gridCenter = -1;
			scaledGrid2.gridCenter = -1;
		}

		// The directions run opposite to the max case: a falling min brings the new grid down from
		// 2 and shrinks the old one to 0.7.
		if (delta < 0) {
			grid1ScaleAnimator.setFloatValues(2, 1);
			grid2ScaleAnimator.setFloatValues(1, 0.7f);
		} else {
			grid1ScaleAnimator.setFloatValues(0.7f, 1);
			grid2ScaleAnimator.setFloatValues(1, 2);
		}
	}

	/**
	 * Requires currentOldScene and currentNewScene to be set. The new grid fades from 0 to 255 and
	 * the old one from 255 to 0; appearAnimator is held at 255 and does nothing here, because
	 * appear and disappear are false.
	 */
	private void process() {
		appearAnimator.setIntValues(255, 255);
		grid1AlphaAnimator.setIntValues(0, 255);
		grid2AlphaAnimator.setIntValues(255, 0);

		grid1.set(currentNewScene.getMinY(), currentNewScene.getMaxY());
		grid2.set(currentOldScene.getMinY(), currentOldScene.getMaxY());

		if (chart.getYScaled()) {
			// Colours and axis indices come from the view's current scene. If the view has none,
			// the scaled grids keep their previous range and all four grids keep their colours.
			Scene scene = chartGridView.getScene();

			if (scene != null) {
				scaledGrid1.set(currentNewScene.getMinY(), currentNewScene.getMaxY(), true);
				scaledGrid2.set(currentOldScene.getMinY(), currentOldScene.getMaxY(), true);

				grid1.color = chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor();
				grid2.color = chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor();

				scaledGrid1.color = chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor();
				scaledGrid2.color = chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor();
			}
		}

		minDelta = (float) (currentNewScene.getMinY() - currentOldScene.getMinY());
		maxDelta = (float) (currentNewScene.getMaxY() - currentOldScene.getMaxY());

		sceneChanged = minDelta != 0 || maxDelta != 0;

		// The larger move picks the animation, and a tie goes to max. Example: old range 0..100
		// and new range 0..80 give maxDelta -20 and minDelta 0, so the max path runs and the new
		// grid scales from 0 to 1. When both deltas are 0 the set still runs, with sceneChanged
		// false.
		if (Math.abs(maxDelta) >= Math.abs(minDelta)) {
			animateMaxYChange(maxDelta);
		} else {
			animateMinYChange(minDelta);
		}

		animatorSet.start();
	}

	public void startAppear(ChartGridView gridView, Scene scene, Chart chart) {
		this.chartGridView = gridView;
		this.appearScene = scene;
		this.chart = chart;

		appear = true;
		disappear = false;

		// Every animator except appearAnimator is held at a constant, so the run is only a fade
		// from 0 to 255 of the grid its listener picks.
		appearAnimator.setIntValues(0, 255);
		grid1AlphaAnimator.setIntValues(255, 255);
		grid2AlphaAnimator.setIntValues(255, 255);

		grid1ScaleAnimator.setFloatValues(1f, 1f);
		grid2ScaleAnimator.setFloatValues(1f, 1f);

		if (chart.getYScaled()) {
			// The grid to be faded gets 1f and the others get 0f: grid1 while the unscaled axis's
			// line is animating, scaledGrid1 otherwise.
			if (chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).isAnimationInProcess()) {
				grid1.set(scene.getMinY(), scene.getMaxY(), 0, 1f, false, chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor());
				grid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, false, chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor());

				scaledGrid1.set(scene.getMinY(), scene.getMaxY(), 0, 0f, true, chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor());
				scaledGrid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, true, chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor());

			} else {
				scaledGrid1.set(scene.getMinY(), scene.getMaxY(), 0, 1f, true, chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor());
				scaledGrid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, true, chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor());

				grid1.set(scene.getMinY(), scene.getMaxY(), 0, 0f, false, chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor());
				grid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, false, chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor());
			}
		} else {
			grid1.set(scene.getMinY(), scene.getMaxY(), 0, 1f, false);
			grid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, false);
		}

		animatorSet.start();
	}

	/**
	 * synchronized keeps the isRunning check and the queue writes together. A call during a run
	 * replaces any queued pair; otherwise it animates at once. Clearing appear and disappear
	 * switches the listeners out of fade mode.
	 */
	public synchronized void update(ChartGridView chartGridView, Scene oldScene, Scene newScene, Chart chart) {
		visibleCount = ChartCore.Companion.getVisibleChartLinesCount(chart.getVisibleChartLines());

		this.chartGridView = chartGridView;
		appear = false;
		disappear = false;
		this.chart = chart;

		if (animatorSet.isRunning()) {
			nextOldScene = oldScene;
			nextNewScene = newScene;
		} else {
			currentOldScene = oldScene;
			currentNewScene = newScene;
			nextOldScene = null;
			nextNewScene = null;

			process();
		}
	}

	public void startDisappear(ChartGridView gridView, Scene scene, Chart chart) {
		this.chartGridView = gridView;
		this.appearScene = scene;
		this.chart = chart;

		disappear = true;
		appear = false;

		// Mirrors startAppear: alpha falls from 255 to 0, the grid to be faded starts at 255 with
		// 1f, and the rest start at 0 with 0f.
		appearAnimator.setIntValues(255, 0);
		grid1AlphaAnimator.setIntValues(255, 255);
		grid2AlphaAnimator.setIntValues(255, 255);

		grid1ScaleAnimator.setFloatValues(1f, 1f);
		grid2ScaleAnimator.setFloatValues(1f, 1f);

		if (chart.getYScaled()) {
			if (chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).isAnimationInProcess()) {
				grid1.set(scene.getMinY(), scene.getMaxY(), 255, 1f, false, chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor());
				grid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, false, chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor());

				scaledGrid1.set(scene.getMinY(), scene.getMaxY(), 0, 0f, true, chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor());
				scaledGrid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, true, chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor());

			} else {
				scaledGrid1.set(scene.getMinY(), scene.getMaxY(), 255, 1f, true, chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor());
				scaledGrid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, true, chart.getVisibleChartLines().get(scene.getScaledYIndex()).getColor());

				grid1.set(scene.getMinY(), scene.getMaxY(), 0, 0f, false, chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor());
				grid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, false, chart.getVisibleChartLines().get(scene.getNotScaledYIndex()).getColor());
			}
		} else {
			grid1.set(scene.getMinY(), scene.getMaxY(), 255, 1f, false);
			grid2.set(scene.getMinY(), scene.getMaxY(), 0, 0f, false);
		}

		animatorSet.start();
	}
}
