/*
 * Implements the message alert settings screen. A master toggle works together with voice and
 * vibration toggles, and four separate toggles cover reply, at, new fan and chat alerts, each
 * saved on click. A stored true for "bbs_message_alert" means alerts are closed: loadSettings then
 * shows voice and vibration off, and the same boolean goes to AppUtils.setPushNoDisturb. Changing
 * the master goes through saveMessageAlert, which reloads every toggle. Changing voice or
 * vibration goes through syncAlertSwitches, which derives the master from those two. onResume
 * reloads everything from AppPrefs.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;
import com.duowan.bbs.util.AppUtils;

public class SettingMessageAlertActivity extends BaseStatFragmentActivity {

    /**
     * A checked state means alerts are closed and no-disturb is on, matching the stored
     * "bbs_message_alert" value.
     */
    private ToggleButton messageAlertToggle;
    private ToggleButton voiceAlertToggle;
    private ToggleButton vibrationAlertToggle;
    private ToggleButton replyAlertToggle;
    private ToggleButton atAlertToggle;
    private ToggleButton newFanAlertToggle;
    private ToggleButton chatAlertToggle;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingMessageAlertActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_message_alert);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        messageAlertToggle = (ToggleButton) findViewById(R.id.btn_message_alert);
        // All toggles use click listeners, so the setChecked calls in loadSettings and
        // syncAlertSwitches never trigger a save.
        messageAlertToggle.setOnClickListener(clickListener);
        voiceAlertToggle = (ToggleButton) findViewById(R.id.btn_message_alert_voice);
        voiceAlertToggle.setOnClickListener(clickListener);
        vibrationAlertToggle = (ToggleButton) findViewById(R.id.btn_message_alert_vibration);
        vibrationAlertToggle.setOnClickListener(clickListener);
        replyAlertToggle = (ToggleButton) findViewById(R.id.btn_message_alert_reply);
        replyAlertToggle.setOnClickListener(clickListener);
        atAlertToggle = (ToggleButton) findViewById(R.id.btn_message_alert_at);
        atAlertToggle.setOnClickListener(clickListener);
        newFanAlertToggle = (ToggleButton) findViewById(R.id.btn_message_alert_new_fan);
        newFanAlertToggle.setOnClickListener(clickListener);
        chatAlertToggle = (ToggleButton) findViewById(R.id.btn_message_alert_chat);
        chatAlertToggle.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.btn_message_alert) {
                // isChecked already holds the new state. saveMessageAlert stores it and reloads,
                // so voice and vibration show off when checked and their stored values when
                // unchecked.
                saveMessageAlert(messageAlertToggle.isChecked());
                // No-disturb follows the master's checked state directly.
                AppUtils.setPushNoDisturb(SettingMessageAlertActivity.this, messageAlertToggle.isChecked());

                if (messageAlertToggle.isChecked()) {
                }
            } else if (id == R.id.btn_message_alert_voice) {
                // The voice preference is stored before syncAlertSwitches reads both toggles to
                // derive the master.
                AppPrefs.putBoolean("bbs_message_alert_voice", voiceAlertToggle.isChecked());
                syncAlertSwitches();

                if (voiceAlertToggle.isChecked()) {
                }
            } else if (id == R.id.btn_message_alert_vibration) {
                AppPrefs.putBoolean("bbs_message_alert_vibration", vibrationAlertToggle.isChecked());
                syncAlertSwitches();

                if (vibrationAlertToggle.isChecked()) {
                }
            } else if (id == R.id.btn_message_alert_reply) {
                // The reply, at, new fan and chat toggles write only their own key and never
                // change the master or no-disturb.
                AppPrefs.putBoolean("bbs_message_alert_reply", replyAlertToggle.isChecked());
            } else if (id == R.id.btn_message_alert_at) {
                AppPrefs.putBoolean("bbs_message_alert_at", atAlertToggle.isChecked());
            } else if (id == R.id.btn_message_alert_new_fan) {
                AppPrefs.putBoolean("bbs_message_alert_new_fan", newFanAlertToggle.isChecked());
            } else if (id == R.id.btn_message_alert_chat) {
                AppPrefs.putBoolean("bbs_message_alert_chat", chatAlertToggle.isChecked());
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        loadSettings();
    }

    /**
     * Reads the master first, because it decides whether voice and vibration show their stored
     * values.
     */
    private void loadSettings() {
        boolean isMessageAlert = AppPrefs.getBoolean("bbs_message_alert", false);
        messageAlertToggle.setChecked(isMessageAlert);
        // When closed, voice and vibration are only shown off; their stored preferences stay
        // untouched, so unchecking the master later shows them again from AppPrefs.
        if (isMessageAlert) {
            voiceAlertToggle.setChecked(false);
            vibrationAlertToggle.setChecked(false);
        } else {
            voiceAlertToggle.setChecked(AppPrefs.getBoolean("bbs_message_alert_voice", true));
            vibrationAlertToggle.setChecked(AppPrefs.getBoolean("bbs_message_alert_vibration", true));
        }
        // These four default to true, so they all appear on before anything has been stored.
        replyAlertToggle.setChecked(AppPrefs.getBoolean("bbs_message_alert_reply", true));
        atAlertToggle.setChecked(AppPrefs.getBoolean("bbs_message_alert_at", true));
        newFanAlertToggle.setChecked(AppPrefs.getBoolean("bbs_message_alert_new_fan", true));
        chatAlertToggle.setChecked(AppPrefs.getBoolean("bbs_message_alert_chat", true));
    }

    /**
     * A true argument means alerts are closed. The reload after the write makes the voice and
     * vibration toggles match the new master state.
     */
    private void saveMessageAlert(boolean closeMessageAlert) {
        AppPrefs.putBoolean("bbs_message_alert", closeMessageAlert);
        loadSettings();
    }

    /**
     * With voice and vibration both on and the master unchecked, turning vibration off leaves
     * closeMessageAlert false. Turning voice off as well makes it true, which checks the master,
     * stores true and turns no-disturb on. Turning either one back on reverses all three.
     */
    private void syncAlertSwitches() {
        // Alerts count as closed once both voice and vibration are off
        boolean closeMessageAlert = !voiceAlertToggle.isChecked() && !vibrationAlertToggle.isChecked();

        // Both branches set the master toggle and its preference to the same value as
        // closeMessageAlert.
        if (!closeMessageAlert) {
            messageAlertToggle.setChecked(false);
            AppPrefs.putBoolean("bbs_message_alert", false);
        } else {
            messageAlertToggle.setChecked(true);
            AppPrefs.putBoolean("bbs_message_alert", true);
        }

        // Runs on every voice or vibration click, even when the derived master state has not
        // changed.
        AppUtils.setPushNoDisturb(this, closeMessageAlert);
    }
}
