/*
 * Implements the settings hub screen. Each row opens its own settings screen, the version row
 * shows a progress dialog, and a text view shows the app version name. onCreate binds every
 * clickable view to the one shared clickListener, which branches on the clicked view's id.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;

public class SettingActivity extends BaseStatFragmentActivity {

    /**
     * Filled once in onCreate from AppContext.getVersionName and not refreshed while the screen
     * stays open.
     */
    private TextView versionText;
    /**
     * Holds the most recent dialog created by showProgressDialog; each tap on the version row
     * replaces it with a new instance.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * The intent carries no extras, so the screen opens in the same state on every call.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // Listeners are bound only after setContentView, because findViewById can only find views
        // from the inflated layout.
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_browsing_setting).setOnClickListener(clickListener);
        findViewById(R.id.rl_message_alerts).setOnClickListener(clickListener);
        findViewById(R.id.rl_privacy_setting).setOnClickListener(clickListener);
        findViewById(R.id.rl_features).setOnClickListener(clickListener);
        findViewById(R.id.rl_version_info).setOnClickListener(clickListener);
        findViewById(R.id.rl_feedback).setOnClickListener(clickListener);
        findViewById(R.id.rl_about).setOnClickListener(clickListener);

        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText(AppContext.getVersionName());
    }

    /**
     * Ids that match no branch do nothing. Every branch except back also assigns a label string to
     * statName for the row that was tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String statName = null;

            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_browsing_setting) {
                SettingBrowsingActivity.start(SettingActivity.this);
                statName = "设置页_浏览设置";
            } else if (id == R.id.rl_message_alerts) {
                SettingMessageAlertActivity.start(SettingActivity.this);
                statName = "设置页_消息提醒";
            } else if (id == R.id.rl_privacy_setting) {
                SettingPrivacyActivity.start(SettingActivity.this);
                statName = "设置页_隐私设置";
            } else if (id == R.id.rl_features) {
                SettingFeaturesActivity.start(SettingActivity.this);
                statName = "设置页_辅助功能";
            } else if (id == R.id.rl_version_info) {
                // For the version row this listener only opens the progress dialog and does
                // nothing further itself.
                showProgressDialog();
                statName = "设置页_版本信息";
            } else if (id == R.id.rl_feedback) {
                // The number 2174 is passed through unchanged to AttentionActivity.start.
                AttentionActivity.start(SettingActivity.this, 2174);
                statName = "设置页_意见反馈";
            } else if (id == R.id.rl_about) {
                AboutActivity.launch(SettingActivity.this);
                statName = "设置页_关于";
            }
        }
    };

    /**
     * Creates a fresh dialog fragment on each call and shows it on this activity, overwriting any
     * earlier reference in progressDialog.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialogFragment.newInstance();
        progressDialog.showDialog(this);
    }
}
