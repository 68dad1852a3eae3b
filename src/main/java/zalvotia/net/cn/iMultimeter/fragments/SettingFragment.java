/*
 * Shows the settings list and opens the screen for the chosen row. Its labels come from the
 * Settings_Arr string array. SettingsAdapter receives this fragment as its OnAnimCompleteListener
 * and reports a row index once that row's animation completes. OnAnimComplete then starts the
 * matching activity, passing the row's label.
 */
package zalvotia.net.cn.iMultimeter.fragments;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.act.AboutUsActivity;
import zalvotia.net.cn.iMultimeter.act.DataSamplingActivity;
import zalvotia.net.cn.iMultimeter.act.SavedFileDescActivity;
import zalvotia.net.cn.iMultimeter.adapter.SettingsAdapter;
import zalvotia.net.cn.iMultimeter.fragments.base.MyFragment;
import zalvotia.net.cn.iMultimeter.impl.OnAnimCompleteListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

public class SettingFragment extends MyFragment implements View.OnClickListener
        , OnAnimCompleteListener {

    private View view;
    private ListView lv_settings;
    private String[] strArr;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is detached from any old parent before reuse, as in the other fragments.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settting, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // initDatas must come first, since the adapter built in initViews takes strArr.
        initDatas();
        initViews();
        initEvents();
        return view;
    }

    private void initDatas() {
        strArr = getActivity().getResources().getStringArray(R.array.Settings_Arr);
    }

    private void initViews() {
        lv_settings = view.findViewById(R.id.lv_settings);
        lv_settings.setAdapter(new SettingsAdapter(getActivity(), strArr, this));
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
    public void OnAnimComplete(int type) {
        // Index 0 opens DataSamplingActivity, 1 AboutUsActivity and 2 SavedFileDescActivity, each
        // passed strArr at that index; any other index does nothing.
        switch (type) {
            case 0:
                openActivity(DataSamplingActivity.class, strArr[type]);
                break;
            case 1:
                openActivity(AboutUsActivity.class, strArr[type]);
                break;
            case 2:
                openActivity(SavedFileDescActivity.class, strArr[type]);
                break;
        }
    }
}
