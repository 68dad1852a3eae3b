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
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    /**
     * Called when this fragment's page becomes visible.
     */
    protected abstract void visible();

    /**
     * Called when this fragment's page is hidden.
     */
    protected abstract void inVisible();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visible();
        } else {
            inVisible();
        }
    }

    protected void showProgressDialog() {
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.saving));
    }

    /**
     * From any thread: closes the progress dialog and shows the saved file's path, or that the
     * save failed when path is null.
     */
    protected void sendMsg(final String path) {
        mHandler.post(() -> {
            if (progressDialog != null) progressDialog.dismiss();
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
