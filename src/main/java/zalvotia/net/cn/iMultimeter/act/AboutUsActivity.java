/*
 * Shows the about screen. The shared title bar gets the back icon and the title passed in the
 * ACTIVITY_TITLE extra, and the version text is filled from the build's version name through the
 * version format string.
 */
package zalvotia.net.cn.iMultimeter.act;

import zalvotia.net.cn.iMultimeter.BuildConfig;
import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.act.base.BaseActivity;

import android.os.Bundle;
import android.widget.TextView;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setActivityTitle(this, R.mipmap.back, getIntent().getStringExtra("ACTIVITY_TITLE"), false);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }
}
