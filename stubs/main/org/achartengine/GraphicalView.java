/*
 * Stand-in for AChartEngine's chart view: the axes, the Y title and a line through the points of
 * the first series.
 */
package org.achartengine;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class GraphicalView extends View {
    private static final int MARGIN = 30;
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint();

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setTextSize(20);
        paint.setStrokeWidth(3);
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - 2 * MARGIN;
        int bottom = getHeight() - MARGIN;
        paint.setColor(Color.BLACK);
        canvas.drawLine(MARGIN, MARGIN, MARGIN, bottom, paint);
        canvas.drawLine(MARGIN, bottom, MARGIN + width, bottom, paint);
        canvas.drawText(renderer.getYTitle(), MARGIN, MARGIN - 5, paint);
        paint.setColor(renderer.getSeriesRendererAt(0).getColor());
        // Only series 0 is drawn, scaled to the renderer's stored Y bounds, unlike AChartEngine,
        // which draws every series and fits unset bounds to the data.
        TimeSeries series = dataset.getSeriesAt(0);
        int count = series.getItemCount();
        double minY = renderer.getYAxisMin();
        double spanY = Math.max(renderer.getYAxisMax() - minY, 1e-9);
        double spanX = count < 2 ? 1 : Math.max(series.getX(count - 1) - series.getX(0), 1);
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < count; i++) {
            float x = (float) (MARGIN + (series.getX(i) - series.getX(0)) / spanX * width);
            float y = (float) (bottom - (series.getY(i) - minY) / spanY * (bottom - 2 * MARGIN));
            if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
        }
    }
}
