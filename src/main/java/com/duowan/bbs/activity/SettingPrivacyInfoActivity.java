/*
 * Lets the user pick one of three visibility levels (0, 1, 2) for the threads, followers or fans
 * setting, chosen by the int extra "com.duowan.bbs.type". The level is saved to the matching
 * AppPrefs key as soon as a row is tapped, with no confirm step, so going back simply closes the
 * screen. Only the option icon whose index equals the current level is shown as selected.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;

public class SettingPrivacyInfoActivity extends BaseStatFragmentActivity {
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SettingPrivacyInfoActivity.class);
        intent.putExtra("com.duowan.bbs.type", type);
        context.startActivity(intent);
    }

    private TextView titleView;
    /**
     * Index i holds the icon for level i, which selectPrivacy relies on when it marks the current
     * choice.
     */
    private ImageView[] optionIcons = new ImageView[3];
    /**
     * 0 threads, 1 followers, 2 fans. Any other value sets no title, marks no icon on open and
     * saves nothing.
     */
    private int privacyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy_info);
        // Without the type extra there is no setting to edit, so the screen closes before any
        // views are wired.
        if (getIntent() == null || !getIntent().hasExtra("com.duowan.bbs.type")) {
            finish();
            return;
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_privacy_full_visible).setOnClickListener(clickListener);
        findViewById(R.id.rl_privacy_friends_visible).setOnClickListener(clickListener);
        findViewById(R.id.rl_privacy_none_visible).setOnClickListener(clickListener);

        optionIcons[0] = (ImageView) findViewById(R.id.iv_privacy_full_visible);
        optionIcons[1] = (ImageView) findViewById(R.id.iv_privacy_friends_visible);
        optionIcons[2] = (ImageView) findViewById(R.id.iv_privacy_none_visible);

        // The default of 2 is never used, because the extra's presence was checked above.
        privacyType = getIntent().getIntExtra("com.duowan.bbs.type", 2);
        if (privacyType == 0) {
            titleView.setText(getString(R.string.my_threads));
            // Called with the stored value to mark the current choice, which also writes that same
            // value back to prefs.
            selectPrivacy(AppPrefs.getInt("bbs_privacy_thread", 0));

        } else if (privacyType == 1) {
            titleView.setText(getString(R.string.my_followers));
            selectPrivacy(AppPrefs.getInt("bbs_privacy_followers", 0));

        } else if (privacyType == 2) {
            titleView.setText(getString(R.string.my_fans));
            selectPrivacy(AppPrefs.getInt("bbs_privacy_fans", 0));

        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_privacy_full_visible) {
                selectPrivacy(0);
            } else if (id == R.id.rl_privacy_friends_visible) {
                selectPrivacy(1);
            } else if (id == R.id.rl_privacy_none_visible) {
                selectPrivacy(2);
            }
        }
    };

    /**
     * Marks the icon at index val and stores val under the key for privacyType. Example:
     * privacyType 1 and val 2 leave only optionIcons[2] selected and set bbs_privacy_followers to
     * 2. A val outside 0..2 selects no icon but is still stored.
     */
    private void selectPrivacy(int val) {
        for (int i = 0; i < optionIcons.length; i++) {
            optionIcons[i].setSelected(val == i);
        }
        if (privacyType == 0) {
            AppPrefs.putInt("bbs_privacy_thread", val);
        } else if (privacyType == 1) {
            AppPrefs.putInt("bbs_privacy_followers", val);
        } else if (privacyType == 2) {
            AppPrefs.putInt("bbs_privacy_fans", val);
        }
    }
}
