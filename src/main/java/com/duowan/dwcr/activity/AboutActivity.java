/*
 * Shows an About screen under the shared toolbar, with the back control visible and the right
 * control hidden. It fills in the installed version and hands clicks on the cr_url view to
 * OpenCrUrlListener.
 */
package com.duowan.dwcr.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.dwcr.R;

public class AboutActivity extends ToolbarActivity {

    // 在浏览器中打开链接
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("关于我们");
        setBackVisibility(View.VISIBLE);
        setRightVisibility(View.GONE);

        TextView versionTV = (TextView)findViewById(R.id.app_version);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The text follows the pattern V<name> (<code>); for example, versionName 2.1 and
            // versionCode 7 give "V2.1 (7)". If the package lookup throws, the text view keeps
            // whatever the layout gave it.
            versionTV.setText("V" + packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        }catch (PackageManager.NameNotFoundException e) {
        }


        findViewById(R.id.cr_url).setOnClickListener(new OpenCrUrlListener(this));
    }
}
