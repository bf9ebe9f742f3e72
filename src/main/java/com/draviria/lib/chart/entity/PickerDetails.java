/*
 * Picker data (positions, two date strings, a maximum and a values array) that copy duplicates.
 */
package com.draviria.lib.chart.entity;

public class PickerDetails implements Cloneable {
    public int closestXPosition;
    public long x;
    public String date1;
    public String date2;
    public double maxValue;
    public double values[];

    public PickerDetails copy() {
        try {
            // Object.clone is shallow, so the copy shares the same values array with this object.
            PickerDetails copy = (PickerDetails) this.clone();
            copy.date1 = date1;
            copy.date2 = date2;
            return copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
