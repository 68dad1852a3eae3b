/*
 * Stand-in for AChartEngine's TimeSeries: points of a time (X, in ms) and a value (Y).
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
    private final List<double[]> points = new ArrayList<double[]>();

    public TimeSeries(String title) {
    }

    public void add(Date x, double y) {
        points.add(new double[]{x.getTime(), y});
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }

    public void clear() {
        points.clear();
    }
}
