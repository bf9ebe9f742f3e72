/*
 * Animates a chart line out of or into view. hideChart and showChart cancel any running
 * transition, store the target views, the line and the chart's current scene in shared fields, and
 * mark the view and line as animating. Then one AnimatorSet runs a scale animator and an alpha
 * animator together. The scale value goes to both chart views' animateChart; the alpha value goes
 * to the line only when animateAlpha is set. The set's end listener clears the animating flags and
 * passes the stored scene to the listener. Each call overwrites the shared fields, so only the
 * latest transition reports its end.
 */
package com.draviria.lib.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.DecelerateInterpolator;

import com.draviria.lib.chart.entity.ChartLine;
import com.draviria.lib.chart.entity.Scene;

public class ChartPercentageAnimator {
    public ValueAnimator scaleAnimator;
    public ValueAnimator alphaAnimator;
    public AnimatorSet animatorSet = new AnimatorSet();
    public ChartLine animationChartLine;
    public BaseChartView chartLinesView;
    public BaseChartView navigationChartLineView;
    public Scene scene;
    public boolean animateAlpha;
    public ChartLineAnimator.AnimationListener animationListener;

    public ChartPercentageAnimator() {
        this.scaleAnimator = new ValueAnimator();
        this.alphaAnimator = new ValueAnimator();

        // The alpha animator is only given int values in initAnimation (0 to 255), so the Integer
        // cast holds.
        this.alphaAnimator.addUpdateListener(animation -> {
            if (animateAlpha) {
                animationChartLine.setAlpha((int) animation.getAnimatedValue());
            }
        });
        // The scale animator is only given float values between 0 and 1, so the cast holds. The
        // same factor drives both the main chart and the navigation chart, which keeps them in
        // step.
        this.scaleAnimator.addUpdateListener(animation -> {
            chartLinesView.animateChart((float) animation.getAnimatedValue(), 0);
            navigationChartLineView.animateChart((float) animation.getAnimatedValue(), 0);
        });

        this.alphaAnimator.setDuration(ChartView.ANIMATOR_DURATION);
        this.scaleAnimator.setDuration(ChartView.ANIMATOR_DURATION);

        // The interpolator is set on the set, so it applies to both children. With equal durations
        // the two animators start and finish together.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(scaleAnimator, alphaAnimator);

        animatorSet.removeAllListeners();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end work runs on the main thread 100 ms after the set finishes. It clears
                // the in-process flags set at start and reports the scene captured then, unless a
                // new transition, which cancelled this one, is running by then.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (animatorSet.isRunning()) return;
                    chartLinesView.setAnimationInProcess(false);
                    if (animationChartLine != null) animationChartLine.setAnimationInProcess(false);
                    if (animationListener != null)
                        animationListener.onAnimationEnd(scene);
                }, 100);
            }
        });
    }

    /**
     * Both animators are reused on every call. Their value ranges must be replaced before start,
     * or they would replay the previous transition's direction.
     */
    private void initAnimation(float startScale, float finishScale, int startAlpha, int finishAlpha) {
        this.alphaAnimator.setIntValues(startAlpha, finishAlpha);
        this.scaleAnimator.setFloatValues(startScale, finishScale);
        this.animatorSet.start();
    }

    public void hideChart(BaseChartView chartLinesView, BaseChartView navigationChartLineView, ChartLine animationChartLine,
                          boolean toPercentage, boolean animateAlpha) {
        // Cancelling ends the previous run and fires its end listener. The delayed work that
        // listener posts then finds the new run active and does nothing.
        animatorSet.cancel();
        this.animateAlpha = animateAlpha;

        // The scene is captured now, at start, so the listener gets the scene this transition
        // began with.
        this.scene = chartLinesView.getScene();
        this.animationChartLine = animationChartLine;
        this.chartLinesView = chartLinesView;
        this.navigationChartLineView = navigationChartLineView;
        chartLinesView.setAnimationInProcess(true);
        if (animationChartLine != null) animationChartLine.setAnimationInProcess(true);

        // Hiding scales from 1 to 0 and fades alpha from 255 to 0.
        initAnimation(1, 0, 255, 0);
    }

    public void setAnimationListener(ChartLineAnimator.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void showChart(BaseChartView chartLinesView, BaseChartView navigationChartLineView, ChartLine animationChartLine,
                          boolean toAbsolute, boolean animateAlpha) {
        animatorSet.cancel();
        this.animateAlpha = animateAlpha;
        this.scene = chartLinesView.getScene();
        this.animationChartLine = animationChartLine;
        this.chartLinesView = chartLinesView;
        this.navigationChartLineView = navigationChartLineView;

        chartLinesView.setAnimationInProcess(true);
        if (animationChartLine != null) animationChartLine.setAnimationInProcess(true);

        // Showing is the reverse: scale 0 to 1 and alpha 0 to 255.
        initAnimation(0, 1, 0, 255);
    }

    public interface AnimationListener {
        void onAnimationEnd(Scene scene);
    }
}
