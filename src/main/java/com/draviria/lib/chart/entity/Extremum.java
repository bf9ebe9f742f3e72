/*
 * Plain public holder for an index, a start and an end position and a double value, all set by the
 * constructor.
 */
package com.draviria.lib.chart.entity;

public class Extremum {
    public int index;
    public int startPosition;
    public int endPosition;
    public double value;

    public Extremum(int index, int startPosition, int endPosition, double value) {
        this.index = index;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.value = value;
    }
}
