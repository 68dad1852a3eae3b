package zalvotia.net.cn.iMultimeter.adapter;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeterLibrary.entity.BleData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The Data list: a row a reading, with its value, type and time.
 */
public class DatasAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BleData> datas;

    public DatasAdapter(Context context, ArrayList<BleData> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_data, parent, false);
        }
        BleData data = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(data.getValue());
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(data.getType());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(data.getTime());
        return convertView;
    }
}
