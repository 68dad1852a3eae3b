/*
 * Adapts a list of BleData readings to item_data rows, one per reading, showing its value, type
 * and time. Rows are inflated once and then reused through convertView.
 */
package zalvotia.net.cn.iMultimeter.adapter;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeterLibrary.entity.BleData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DatasAdapter extends ArrayAdapter<BleData> {

    public DatasAdapter(Context context, ArrayList<BleData> datas) {
        // Resource id 0 because getView inflates its own layout. The list passed in backs the
        // adapter, so changes made to it show after notifyDataSetChanged.
        super(context, 0, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is only rebound; a new row is inflated without being attached to parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_data, parent, false);
        }
        BleData data = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(data.getValue());
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(data.getType());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(data.getTime());
        return convertView;
    }
}
