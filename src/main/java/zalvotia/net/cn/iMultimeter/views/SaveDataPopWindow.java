/*
 * A popup with three choices (spreadsheet, text and clear), one third of the screen wide. A tap
 * closes the popup and calls the matching OnFragListener method.
 */
package zalvotia.net.cn.iMultimeter.views;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.impl.OnFragListener;
import zalvotia.net.cn.iMultimeter.utils.ScreenUtils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SaveDataPopWindow extends PopupWindow implements View.OnClickListener {
    private OnFragListener listener;

    public SaveDataPopWindow(Activity activity, OnFragListener listener) {
        // Inflated with no parent, so the popup's size comes only from the width and height passed
        // here.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_save_data, null),
                ScreenUtils.getScreenWidth(activity) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listener = listener;
        getContentView().findViewById(R.id.tv_excel).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_text).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup is gone before the listener's work starts.
        dismiss();
        if (v.getId() == R.id.tv_excel) {
            listener.onSaveExcel();
        } else if (v.getId() == R.id.tv_text) {
            listener.onSaveTxt();
        } else {
            listener.onReset();
        }
    }
}
