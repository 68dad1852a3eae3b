/*
 * Stand-in for AChartEngine's series renderer: the colour of a series' line.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
