/*
 * Shows the user's privacy settings and stores them in AppPrefs. A location toggle is written
 * straight to a boolean key. Three visibility rows (threads, followers, fans) each open
 * SettingPrivacyInfoActivity with type 0, 1 or 2, where the level is chosen. The row labels are
 * rebuilt from the stored ints in onResume, so a level picked on the detail screen shows here on
 * return. One shared click listener dispatches on view id for the back button, the toggle, the
 * three rows and the blacklist row.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;

public class SettingPrivacyActivity extends BaseStatFragmentActivity {

    /**
     * Kept as a field so loadPrivacySettings can set its checked state from prefs after onCreate
     * has bound it.
     */
    private ToggleButton locationToggle;
    /**
     * These three labels sit under the visibility rows and are written only by the matching
     * set*Visibility methods.
     */
    private TextView threadsPrivacyText;
    private TextView followersPrivacyText;
    private TextView fansPrivacyText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingPrivacyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy);

        // clickListener is a field initializer, so it is built when the activity is constructed
        // and already exists when onCreate attaches it here.
        findViewById(R.id.iv_back).setOnClickListener(clickListener);

        locationToggle = (ToggleButton) findViewById(R.id.btn_location_privacy);
        locationToggle.setOnClickListener(clickListener);

        findViewById(R.id.rl_threads_privacy).setOnClickListener(clickListener);
        findViewById(R.id.rl_followers_privacy).setOnClickListener(clickListener);
        findViewById(R.id.rl_fans_privacy).setOnClickListener(clickListener);
        findViewById(R.id.rl_blacklist).setOnClickListener(clickListener);

        threadsPrivacyText = (TextView) findViewById(R.id.tv_threads_privacy);
        followersPrivacyText = (TextView) findViewById(R.id.tv_followers_privacy);
        fansPrivacyText = (TextView) findViewById(R.id.tv_fans_privacy);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if(id== R.id.iv_back){
                onBackPressed();
            }
            else   if(id==R.id.btn_location_privacy){
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked() is already the new value and is saved at once.
                AppPrefs.putBoolean("bbs_privacy_location",locationToggle.isChecked());
            }
            else   if(id==R.id.rl_threads_privacy){
                // The type argument picks which pref key the detail screen edits: 0 threads, 1
                // followers, 2 fans, matching the branches in SettingPrivacyInfoActivity.
                SettingPrivacyInfoActivity.start(SettingPrivacyActivity.this,0);
            }
            else   if(id==R.id.rl_followers_privacy){
                SettingPrivacyInfoActivity.start(SettingPrivacyActivity.this,1);
            }
            else   if(id==R.id.rl_fans_privacy){
                SettingPrivacyInfoActivity.start(SettingPrivacyActivity.this,2);
            }
            else   if(id==R.id.rl_blacklist){
                BlackistActivity.start(SettingPrivacyActivity.this);
            }
        }
    };

    /**
     * Location defaults to true when it was never saved. The three visibility levels default to 0,
     * which shows the privacy_full_visible text.
     */
    private void loadPrivacySettings() {
        locationToggle.setChecked(AppPrefs.getBoolean("bbs_privacy_location", true));

        setThreadsVisibility(AppPrefs.getInt("bbs_privacy_thread", 0));
        setFollowersVisibility(AppPrefs.getInt("bbs_privacy_followers", 0));
        setFansVisibility(AppPrefs.getInt("bbs_privacy_fans", 0));
    }


    /**
     * Maps a stored level to a label: 0 privacy_full_visible, 1 privacy_friends_visible, 2
     * privacy_none_visible. Any other value leaves the previous text in place.
     */
    private void setThreadsVisibility(int val) {
        if (val == 0) {
            threadsPrivacyText.setText(getString(R.string.privacy_full_visible));
        } else if (val == 1) {
            threadsPrivacyText.setText(getString(R.string.privacy_friends_visible));
        } else if (val == 2) {
            threadsPrivacyText.setText(getString(R.string.privacy_none_visible));
        }
    }

    /**
     * Same level-to-label mapping as setThreadsVisibility, applied to the followers label.
     */
    private void setFollowersVisibility(int val) {
        if (val == 0) {
            followersPrivacyText.setText(getString(R.string.privacy_full_visible));
        } else if (val == 1) {
            followersPrivacyText.setText(getString(R.string.privacy_friends_visible));
        } else if (val == 2) {
            followersPrivacyText.setText(getString(R.string.privacy_none_visible));
        }
    }


    /**
     * Same level-to-label mapping as setThreadsVisibility, applied to the fans label.
     */
    private void setFansVisibility(int val) {
        if (val == 0) {
            fansPrivacyText.setText(getString(R.string.privacy_full_visible));
        } else if (val == 1) {
            fansPrivacyText.setText(getString(R.string.privacy_friends_visible));
        } else if (val == 2) {
            fansPrivacyText.setText(getString(R.string.privacy_none_visible));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in onCreate, picks up levels saved by
        // SettingPrivacyInfoActivity while this screen was in the background.
        loadPrivacySettings();
    }
}
