/*
 * Holds a start, a stop and a delta, with no behaviour.
 */
package com.draviria.lib.chart.entity;

public class Interval implements Cloneable {
    public int start;
    public int stop;
    public double delta;
}
