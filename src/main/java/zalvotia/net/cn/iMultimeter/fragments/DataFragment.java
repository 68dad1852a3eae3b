/*
 * Keeps the readings shown in a ListView and exports them. Each reading arrives through onGetData
 * and is normalised by setDatas into a BleData holding its value, type text and time. It is
 * appended to bleDatas, the same list the DatasAdapter displays. saveExcel and saveText check the
 * storage permission, then write a snapshot of the list on a background thread and hand the result
 * to sendMsg. reset empties the list.
 */
package zalvotia.net.cn.iMultimeter.fragments;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.act.MainActivity;
import zalvotia.net.cn.iMultimeter.adapter.DatasAdapter;
import zalvotia.net.cn.iMultimeter.fragments.base.MyFragment;
import zalvotia.net.cn.iMultimeter.impl.OnDataSaveListener;
import zalvotia.net.cn.iMultimeter.utils.Config;
import zalvotia.net.cn.iMultimeter.utils.ExportExcel;
import zalvotia.net.cn.iMultimeterLibrary.entity.BleData;
import zalvotia.net.cn.iMultimeterLibrary.utils.L;
import zalvotia.net.cn.iMultimeterLibrary.utils.ParseData;
import zalvotia.net.cn.iMultimeterLibrary.utils.T;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 数据界面
 */
public class DataFragment extends MyFragment implements View.OnClickListener, OnDataSaveListener {
    private View view;
    private ListView lv_show_data;
    private DatasAdapter datasAdapter;
    private ArrayList<BleData> bleDatas = new ArrayList<BleData>();

    private static final String TAG = "DataFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls; a View can have only one parent,
        // so it is detached from any earlier container before being returned.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_data, container, false);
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
        lv_show_data = view.findViewById(R.id.lv_show_data);
        // Readings gathered before the view was rebuilt are passed to L.e one by one; the adapter
        // is given bleDatas itself, not a copy, so notifyDataSetChanged after any change to the
        // list updates the rows.
        for (int i = 0; i < bleDatas.size(); i++) {
            L.e(TAG, bleDatas.get(i).toString());
        }
        datasAdapter = new DatasAdapter(getActivity(), bleDatas);
        lv_show_data.setAdapter(datasAdapter);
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
    public void saveExcel() {
        // Without the storage permission nothing is written, and MainActivity.getStoragePermission
        // is called with 0 here, 1 from saveText and 2 from GraphFragment.saveGraph.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (bleDatas.size() != 0) {
                showProgressDialog();
                // The export runs off the main thread on a copy of the list, and sendMsg passes
                // the result back.
                final ArrayList<BleData> datas = new ArrayList<BleData>(bleDatas);
                // The thread reads only the snapshot, so readings that setDatas appends in the
                // meantime are not in this export.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendMsg(ExportExcel.saveExcel(datas, getActivity(), ParseData.getTxtTime()));
                    }
                }).start();
            } else {
                T.showShort(getActivity(), R.string.no_data);
            }
        } else {
            ((MainActivity) getActivity()).getStoragePermission(0);
        }
    }

    @Override
    public void saveText() {
        // Same flow as saveExcel, writing text through ExportExcel.saveText.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (bleDatas.size() != 0) {
                showProgressDialog();
                final ArrayList<BleData> datas = new ArrayList<BleData>(bleDatas);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendMsg(ExportExcel.saveText(datas, getActivity(), ParseData.getTxtTime()));
                    }
                }).start();
            } else {
                T.showShort(getActivity(), R.string.no_data);
            }
        } else {
            ((MainActivity) getActivity()).getStoragePermission(1);
        }
    }

    @Override
    public void onGetData(String dataStr, List<String> units, String time) {
        setDatas(dataStr, units, time);
    }

    @Override
    public void reset() {
        bleDatas.clear();
        // datasAdapter is created in initViews, so this needs onCreateView to have run.
        datasAdapter.notifyDataSetChanged();
    }

    private void setDatas(String dataStr, List<String> units, String txtTime) {
        Config.UnitType unitType = Config.getUnitType(units);
        // An empty dataStr adds no row.
        if (!TextUtils.isEmpty(dataStr)) {
            String dataValue;
            // "L" marks an overload reading, kept as text
            if (dataStr.contains("L")) {
                if (units.contains("MINUS")) {
                    dataValue = "-" + dataStr;
                } else {
                    dataValue = dataStr;
                }
            } else {
                // Numeric text goes through Float.valueOf, which changes its form: "0.050" becomes
                // "0.05", or "-0.05" with MINUS in units; text that is not a number and has no L
                // throws NumberFormatException.
                if (units.contains("MINUS")) {
                    dataValue = "-" + Float.valueOf(dataStr);
                } else {
                    dataValue = String.valueOf(Float.valueOf(dataStr));
                }
            }
            String type = getTypeStr(unitType, getActivity());
            // When getTypeStr gives no text for the unit type, the reading is dropped; otherwise
            // the list scrolls to the new last row.
            if (!TextUtils.isEmpty(type)) {
                bleDatas.add(new BleData(dataValue, type, txtTime));
                datasAdapter.notifyDataSetChanged();
                lv_show_data.setSelection(bleDatas.size() - 1);
            }
        }
    }
}
