/*
 * Base for the pager's fragments. It turns setUserVisibleHint into visible or inVisible calls. It
 * also offers a saving progress dialog, a toast reporting the save result, and an activity
 * launcher that passes the title as the ACTIVITY_TITLE extra the activities read.
 */
package zalvotia.net.cn.iMultimeter.fragments.base;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.utils.Config;
import zalvotia.net.cn.iMultimeterLibrary.utils.T;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public abstract class MyFragment extends Fragment {
    /**
     * Bound to the main looper so sendMsg can be called from the worker thread that wrote a file.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    protected abstract void visible();

    protected abstract void inVisible();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each change of the hint calls exactly one of the two hooks.
        if (isVisibleToUser) {
            visible();
        } else {
            inVisible();
        }
    }

    protected void showProgressDialog() {
        // Meant to be paired with sendMsg, which dismisses the dialog kept here.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.saving));
    }

    protected void sendMsg(final String path) {
        mHandler.post(() -> {
            if (progressDialog != null) progressDialog.dismiss();
            // A null path means the save failed, matching the ExportExcel methods, which return
            // null on failure.
            T.showShort(getActivity(), path == null ? getString(R.string.save_failed) : getString(R.string.save_success, path));
        });
    }

    protected String getTypeStr(Config.UnitType unitType, Context context) {
        return unitType.getLabel();
    }

    protected void openActivity(Class<?> cls, String title) {
        startActivity(new Intent(getActivity(), cls).putExtra("ACTIVITY_TITLE", title));
    }
}
