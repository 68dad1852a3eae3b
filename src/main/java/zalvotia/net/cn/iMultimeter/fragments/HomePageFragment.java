/*
 * The live meter screen. onGetData writes the reading, with a leading minus when status holds
 * MINUS, and the unit built by Config.getUnitType. It shows each mode flag view only if that
 * view's own text appears in the status list. Connection events set the state text. The inflated
 * view is kept across onCreateView calls, so the same widgets are updated however often the view
 * is requested.
 */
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

public class HomePageFragment extends MyFragment implements OnGetDataListener {
    /**
     * Each view's displayed text doubles as the status flag it is matched against; if tv_ac shows
     * "AC", it is visible only when status contains "AC".
     */
    private static final int[] FLAG_IDS = {R.id.tv_ac, R.id.tv_dc, R.id.tv_auto, R.id.tv_hold};
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only on the first call; later calls reuse it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_page, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // A kept view may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        if (parent != null) {
            parent.removeView(view);
        }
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
        // Data "1.234" with status [MINUS, DC, V] shows "-1.234".
        setText(R.id.tv_value, status.contains("MINUS") ? "-" + data : data);
        Config.UnitType unitType = Config.getUnitType(status);
        // Prefix and unit are each empty when no flag matches; [m, V] gives "mV".
        setText(R.id.tv_unit, unitType.prefix + unitType.unit);
        for (int id : FLAG_IDS) {
            TextView flag = view.findViewById(id);
            // INVISIBLE rather than GONE keeps the layout from shifting as flags come and go.
            flag.setVisibility(status.contains(flag.getText().toString()) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onDeviceConnected() {
        setText(R.id.tv_state, getString(R.string.connected));
    }

    @Override
    public void onDeviceDisconnected() {
        setText(R.id.tv_state, getString(R.string.disconnected));
    }

    private void setText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }
}
