/*
 * Stand-in for AChartEngine's dataset: the series a chart shows.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<TimeSeries>();

    public void addSeries(TimeSeries timeSeries) {
        series.add(timeSeries);
    }

    public TimeSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
