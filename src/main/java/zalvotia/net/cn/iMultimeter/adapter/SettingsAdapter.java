package zalvotia.net.cn.iMultimeter.adapter;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.impl.OnAnimCompleteListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.andexert.library.RippleView;

/**
 * Lists setting labels as item_setting rows whose root is a RippleView. When a row's ripple
 * finishes, the listener gets the row position, so the caller chooses the action by index into the
 * labels array.
 */
public class SettingsAdapter extends ArrayAdapter<String> {
    private OnAnimCompleteListener listener;

    public SettingsAdapter(Context context, String[] labels, OnAnimCompleteListener listener) {
        super(context, 0, labels);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_setting, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_setting)).setText(getItem(position));
        ((RippleView) convertView).setOnRippleCompleteListener(rippleView -> listener.OnAnimComplete(position));
        return convertView;
    }
}
