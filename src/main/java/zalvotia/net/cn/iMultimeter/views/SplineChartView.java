/*
 * One time chart shared by the whole process: getLineGraphView creates it on the first call and
 * returns the same instance afterwards. Points go into a single TimeSeries drawn in blue with
 * HH:mm:ss labels. setYAxis labels the axis with the unit and widens the y range to fit each
 * value, setDatas appends a point and redraws, and reset clears the series.
 */
package zalvotia.net.cn.iMultimeter.views;

import zalvotia.net.cn.iMultimeter.utils.Config;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.Date;

public class SplineChartView {
    /**
     * Built from the first caller's context and kept for the life of the process.
     */
    private static SplineChartView splineChartView;
    private final TimeSeries mSeries = new TimeSeries("");
    private final XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    private final GraphicalView mView;

    private SplineChartView(Context context) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(mSeries);
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(Color.BLUE);
        mRenderer.addSeriesRenderer(renderer);
        mView = ChartFactory.getTimeChartView(context, dataset, mRenderer, "HH:mm:ss");
    }

    /**
     * Later calls ignore their context and return the chart built by the first call.
     */
    public static SplineChartView getLineGraphView(Context context) {
        if (splineChartView == null) {
            splineChartView = new SplineChartView(context);
        }
        return splineChartView;
    }

    public View getView() {
        return mView;
    }

    public TimeSeries getmSeries() {
        return mSeries;
    }

    public void setYAxis(Config.UnitType unitType, double value) {
        mRenderer.setYTitle(unitType.getLabel());
        // With no points yet, the range collapses to this value, dropping limits left from before
        // a reset; values 5, 3 and 8 give min 5 then 3 and max 5 then 8. Call setYAxis before
        // setDatas, since the empty test looks at the series before the point is added.
        boolean empty = mSeries.getItemCount() == 0;
        if (empty || value < mRenderer.getYAxisMin()) mRenderer.setYAxisMin(value);
        if (empty || value > mRenderer.getYAxisMax()) mRenderer.setYAxisMax(value);
    }

    public void setDatas(Config.UnitType unitType, Date date, double value) {
        mSeries.add(date, value);
        // Redraws so the new point shows at once.
        mView.repaint();
    }

    public void reset() {
        mSeries.clear();
        mView.repaint();
    }
}
