/*
 * Plots incoming readings on a spline chart and saves the chart as an image. initViews puts the
 * chart view obtained from SplineChartView into ll_graph. onGetData turns each reading into a
 * double and hands it, with its unit type and parsed time, to the chart. saveGraph checks the
 * storage permission, captures the screen and writes it on a background thread, passing the result
 * to sendMsg. reset and onDestroy both clear the chart.
 */
package zalvotia.net.cn.iMultimeter.fragments;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.act.MainActivity;
import zalvotia.net.cn.iMultimeter.fragments.base.MyFragment;
import zalvotia.net.cn.iMultimeter.impl.OnGraphDataListener;
import zalvotia.net.cn.iMultimeter.utils.Config;
import zalvotia.net.cn.iMultimeter.utils.ExportExcel;
import zalvotia.net.cn.iMultimeter.utils.ScreenUtils;
import zalvotia.net.cn.iMultimeter.views.SplineChartView;
import zalvotia.net.cn.iMultimeterLibrary.utils.ParseData;
import zalvotia.net.cn.iMultimeterLibrary.utils.T;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 曲线界面
 */
public class GraphFragment extends MyFragment implements View.OnClickListener
        , OnGraphDataListener {

    private View view;
    private LinearLayout ll_graph;
    private SplineChartView chartView;
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is reused and detached from any previous parent, as in DataFragment.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_graph, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        initViews();
        initEvents();
        return view;
    }

    private void initViews() {
        ll_graph = view.findViewById(R.id.ll_graph);
        chartView = SplineChartView.getLineGraphView(getActivity());
        // The chart view can still be attached to another container, so it is removed from that
        // parent first; both branches end with it added to ll_graph.
        ViewGroup p = (ViewGroup) chartView.getView().getParent();
        if (p != null) {
            p.removeView(chartView.getView());
            ll_graph.addView(chartView.getView());
        } else {
            ll_graph.addView(chartView.getView());
        }
    }

    private void initEvents() {

    }

    @Override
    protected void inVisible() {

    }

    @Override
    protected void visible() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void saveGraph() {
        // Without storage permission, getStoragePermission is called with 2, not the 0 or 1 that
        // DataFragment uses.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // A chart with one point or none counts as no data, and nothing is saved.
            if (chartView.getmSeries().getItemCount() > 1) {
                showProgressDialog();
                // The screenshot is taken here, on the main thread.
                final Bitmap bitmap = ScreenUtils.snapShotWithoutStatusBar(getActivity());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendMsg(ExportExcel.saveGraph(ParseData.getTxtTime(), getActivity(), bitmap));
                    }
                }).start();
            } else {
                T.showShort(getActivity(), R.string.no_data);
            }
        } else {
            ((MainActivity) getActivity()).getStoragePermission(2);
        }
    }

    @Override
    public void onGetData(String dataStr, List<String> units, String txtTime) {
        // An empty dataStr leaves the value at 0, and that 0 is still plotted.
        double dataValue = 0f;
        Config.UnitType unitType = Config.getUnitType(units);
        if (!TextUtils.isEmpty(dataStr)) {
            // "L" marks an overload reading, plotted at the extreme value
            if (dataStr.contains("L")) {
                if (units.contains("MINUS")) {
                    dataValue = -Double.MAX_VALUE;
                } else {
                    dataValue = Double.MAX_VALUE;
                }
            } else {
                // MINUS negates the parsed number: "3.5" with MINUS becomes -3.5.
                if (units.contains("MINUS")) {
                    dataValue = -Double.parseDouble(dataStr);
                } else {
                    dataValue = Double.parseDouble(dataStr);
                }
            }
        }
        // The same unit type and value go to setYAxis before the point is added with the time
        // parsed by ParseData.stringToDate.
        chartView.setYAxis(unitType, dataValue);
        chartView.setDatas(unitType, ParseData.stringToDate(txtTime), dataValue);
    }

    @Override
    public void reset() {
        chartView.reset();
    }

    @Override
    public void onDestroy() {
        // Clears the chart just as reset does.
        super.onDestroy();
        chartView.reset();
    }
}
