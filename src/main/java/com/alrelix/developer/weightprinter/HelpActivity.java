package com.alrelix.developer.weightprinter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * One screen of help text: what the scale keys, Save, Print, Reports and Settings do.
 */
public class HelpActivity extends Activity implements View.OnClickListener {
    // The screen's title and text; ContactUsActivity shows its own in the same layout.
    protected int titleId = R.string.help;
    protected int textId = R.string.help_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.tv_title)).setText(titleId);
        ((TextView) findViewById(R.id.tv_text)).setText(textId);
        findViewById(R.id.imgbtn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
