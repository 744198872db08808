/*
 * Shows the about screen with the app version, a back button and a link that opens the official
 * website in LoginWebActivity.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.dwcr.R;
import com.duowan.login.LoginWebActivity;

public class AboutUsActivity extends BaseFragmentActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about_us);

        // The version name from AppContext is inserted into the version_format string resource.
        String version = AppContext.getVersionName();
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText(getString(R.string.version_format, version));

        // The back arrow acts like the system back button.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.tv_website).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               LoginWebActivity.start(AboutUsActivity.this, getString(R.string.official_website), null);
            }
        });
    }

}
