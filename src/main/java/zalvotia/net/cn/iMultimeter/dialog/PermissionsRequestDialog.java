/*
 * A titleless dialog explaining a needed permission, with cancel and settings buttons. Both
 * buttons hand the requestCode given at construction back to the listener, so one listener can
 * serve several requests.
 */
package zalvotia.net.cn.iMultimeter.dialog;

import zalvotia.net.cn.iMultimeter.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class PermissionsRequestDialog extends Dialog {
    private TextView tv_content;

    public interface OnPermissionsRequestListener {
        void cancel(int requestCode);

        void toSettings(int requestCode);
    }

    public PermissionsRequestDialog(Context context, String msg, final OnPermissionsRequestListener listener,
                                    final int requestCode, boolean isHintContent) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permissions_request);
        tv_content = findViewById(R.id.tv_content);
        tv_content.setText(msg);
        // isHintContent decides whether the extra tv_hint line is shown.
        findViewById(R.id.tv_hint).setVisibility(isHintContent ? View.VISIBLE : View.GONE);
        // Neither button dismisses the dialog here; closing it is left to the listener.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> listener.cancel(requestCode));
        findViewById(R.id.btn_settings).setOnClickListener(v -> listener.toSettings(requestCode));
    }

    /**
     * Replaces the message in place, keeping the buttons and the request code.
     */
    public void setContent(String msg) {
        tv_content.setText(msg);
    }
}
