/*
 * Lets the user pick a sampling rate from a single-choice list and stores it under SAMPLING_RATE
 * through SPUtils. The list is built from the sampling_rates string array, with each entry
 * formatted through sampling_rate_item.
 */
package zalvotia.net.cn.iMultimeter.act;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.act.base.BaseActivity;
import zalvotia.net.cn.iMultimeterLibrary.utils.SPUtils;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

public class DataSamplingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_sampling);
        setActivityTitle(this, R.mipmap.back, getIntent().getStringExtra("ACTIVITY_TITLE"), false);
        final String[] rates = getResources().getStringArray(R.array.sampling_rates);
        String[] labels = new String[rates.length];
        for (int i = 0; i < rates.length; i++) {
            labels[i] = getString(R.string.sampling_rate_item, rates[i]);
        }
        ListView lv_sampling = findViewById(R.id.lv_sampling);
        lv_sampling.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        // The stored rate, or 60 when none is saved, is turned into a string and looked up among
        // the raw rates, so the check mark lands on the matching row; a value missing from the
        // array gives an index of -1.
        lv_sampling.setItemChecked(Arrays.asList(rates).indexOf(String.valueOf(SPUtils.get(this, "SAMPLING_RATE", 60))), true);
        // Each click saves at once by parsing the raw rate string, not the formatted label, so
        // every sampling_rates entry must be an integer string.
        lv_sampling.setOnItemClickListener((parent, view, position, id) ->
                SPUtils.put(this, "SAMPLING_RATE", Integer.parseInt(rates[position])));
    }
}
