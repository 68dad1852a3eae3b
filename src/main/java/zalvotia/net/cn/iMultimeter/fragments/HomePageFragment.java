package zalvotia.net.cn.iMultimeter.fragments;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.fragments.base.MyFragment;
import zalvotia.net.cn.iMultimeter.impl.OnGetDataListener;
import zalvotia.net.cn.iMultimeter.utils.Config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The live reading: value, unit, AC/DC/AUTO/HOLD and the link's state.
 */
public class HomePageFragment extends MyFragment implements OnGetDataListener {
    private static final String[] FLAGS = {"AC", "DC", "AUTO", "HOLD"};
    private static final int[] FLAG_IDS = {R.id.tv_ac, R.id.tv_dc, R.id.tv_auto, R.id.tv_hold};
    private View view;
    private TextView tv_state;
    private TextView tv_value;
    private TextView tv_unit;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_page, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        tv_state = view.findViewById(R.id.tv_state);
        tv_value = view.findViewById(R.id.tv_value);
        tv_unit = view.findViewById(R.id.tv_unit);
        return view;
    }

    @Override
    protected void visible() {

    }

    @Override
    protected void inVisible() {

    }

    @Override
    public void onGetData(String data, List<String> status, String time) {
        tv_value.setText(status.contains("MINUS") ? "-" + data : data);
        Config.UnitType unitType = Config.getUnitType(status);
        tv_unit.setText(unitType.prefix + unitType.unit);
        for (int i = 0; i < FLAGS.length; i++) {
            view.findViewById(FLAG_IDS[i]).setVisibility(status.contains(FLAGS[i]) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onDeviceConnected() {
        tv_state.setText(R.string.connected);
    }

    @Override
    public void onDeviceDisconnected() {
        tv_state.setText(R.string.disconnected);
    }
}
