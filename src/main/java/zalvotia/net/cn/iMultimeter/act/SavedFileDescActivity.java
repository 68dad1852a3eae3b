/*
 * Shows a help screen about saved files, titled from the ACTIVITY_TITLE extra. Step one's text
 * gets a file icon drawn inline, and step three's text is filled with a folder name. The left
 * title button closes the screen.
 */
package zalvotia.net.cn.iMultimeter.act;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.act.base.BaseActivity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

public class SavedFileDescActivity extends BaseActivity implements View.OnClickListener {

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDatas must run first because initViews uses title.
        initDatas();
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_saved_info_desc);
        setActivityTitle(this, R.mipmap.back, title, false);
        TextView step_one_desc = findViewById(R.id.tv_step_one_desc);
        // If the text has no quote, indexOf returns -1 and the span covers 0 to 1, so the icon
        // replaces the first character.
        ImageSpan imageSpan = new ImageSpan(this, R.mipmap.file_ic);
        String descStr = getResources().getString(R.string.step_one_desc);
        SpannableString spannableString = new SpannableString(descStr);
        // Replace the character after the first quote with the file icon
        spannableString.setSpan(imageSpan, descStr.indexOf("\"") + 1, descStr.indexOf("\"") + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        step_one_desc.setText(spannableString);
        TextView step_three_desc = findViewById(R.id.tv_step_three_desc);
        // Fills the format placeholder in step_three_desc with this fixed name.
        step_three_desc.setText(getString(R.string.step_three_desc, "bluetoothmultimeter"));


    }

    private void initDatas() {
        // Null when the extra is missing.
        title = getIntent().getStringExtra("ACTIVITY_TITLE");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_title_left) {
            finish();
        }
    }
}
