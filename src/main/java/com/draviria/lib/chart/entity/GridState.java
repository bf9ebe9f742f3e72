/*
 * Mutable range, alpha, scale and color for a grid, updated in place through the set overloads and
 * duplicated with copy.
 */
package com.draviria.lib.chart.entity;

import android.graphics.Color;

public class GridState implements Cloneable {
    public double minY, maxY;
    public int alpha;
    public float scaleFactor;
    public boolean scaled;
    public float gridCenter = 0f;
    public int color;

    /**
     * Field-by-field copy through Object.clone; every field is a primitive, so the copy shares
     * nothing with this object.
     */
    public GridState copy() {
        try {
            return (GridState) this.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Also resets color to white, but leaves alpha, scaleFactor and scaled as they were.
     */
    public void set(double minY, double maxY) {
        this.minY = minY;
        this.maxY = maxY;
        color = Color.WHITE;
    }

    public void set(double minY, double maxY, int alpha, float scaleFactor, boolean scaled) {
        this.minY = minY;
        this.maxY = maxY;
        this.alpha = alpha;
        this.scaleFactor = scaleFactor;
        this.scaled = scaled;
        color = Color.WHITE;
    }

    public void set(double minY, double maxY, int alpha, float scaleFactor, boolean scaled, int color) {
        this.minY = minY;
        this.maxY = maxY;
        this.alpha = alpha;
        this.scaleFactor = scaleFactor;
        this.scaled = scaled;
        this.color = color;
    }

    /**
     * Unlike the other overloads, this one keeps the current color, alpha and scaleFactor.
     */
    public void set(double minY, double maxY, boolean scaled) {
        this.minY = minY;
        this.maxY = maxY;
        this.scaled = scaled;
    }
}
