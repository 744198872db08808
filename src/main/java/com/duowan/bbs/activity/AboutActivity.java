/*
 * Shows an about screen: launch starts it from any context, and onCreate inflates the layout,
 * fills the version text from AppContext.getVersionName() and sends back-icon clicks to onClick,
 * which acts like the system back key.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R2;

public class AboutActivity extends BaseStatFragmentActivity implements View.OnClickListener {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_about);
        findViewById(R2.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R2.id.tv_app_version)).setText(AppContext.getVersionName());

    }

    @Override
    public void onClick(View v) {
        // This activity is the one listener for its clickable views, so it compares ids; only the
        // back icon is registered.
        int id = v.getId();
        if (id == R2.id.iv_back) {
            onBackPressed();
        }
    }
}
