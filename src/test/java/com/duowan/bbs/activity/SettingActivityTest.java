/*
 * Visits each settings screen from SettingActivity, clicks one control on each and checks the
 * value stored in AppPrefs under the key the app reads. Nested screens are opened through open,
 * which also asserts that the click started the expected activity. Stored values carry from step
 * to step, so order matters: the rebuilt browsing screen must show the quality and font size
 * chosen just before. The last step creates a cache file and expects the clear-cache row to delete
 * it.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Opens the screen that a click on the row starts. */
    private static <T extends Activity> T open(Activity from, int rowId, Class<T> screen) {
        from.findViewById(rowId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here with both class names when a row starts the wrong screen, rather than later
        // on a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eachSettingChangesTheStoredPreferenceThatTheCodeReads() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);

        SettingBrowsingActivity browsing = open(settings, R.id.rl_browsing_setting, SettingBrowsingActivity.class);
        browsing.findViewById(R.id.btn_night_mode).performClick();
        assertTrue(AppPrefs.getBoolean("bbs_night_mode", false));
        open(browsing, R.id.rl_image_quality_setting, SettingImageQualityActivity.class)
                .findViewById(R.id.rl_quality_close).performClick();
        assertFalse(AppPrefs.shouldCompressImage());
        open(browsing, R.id.rl_font_size_setting, SettingFontSizeActivity.class)
                .findViewById(R.id.rl_font_size_small).performClick();
        // Picking the small font must store exactly 0.75, hence the zero tolerance.
        assertEquals(0.75f, AppPrefs.getFontScale(), 0f);
        // A new browsing screen reads the stored values when created, so its labels reflect the
        // two sub-screen choices.
        browsing = Robolectric.setupActivity(SettingBrowsingActivity.class); // shows what was chosen
        assertEquals("无图", ((TextView) browsing.findViewById(R.id.tv_image_quality)).getText().toString());
        assertEquals("小", ((TextView) browsing.findViewById(R.id.tv_font_size)).getText().toString());

        SettingMessageAlertActivity alerts = open(settings, R.id.rl_message_alerts, SettingMessageAlertActivity.class);
        alerts.findViewById(R.id.btn_message_alert_voice).performClick();
        assertFalse(AppPrefs.getBoolean("bbs_message_alert", false)); // vibration still on
        alerts.findViewById(R.id.btn_message_alert_vibration).performClick();
        assertTrue(AppPrefs.getBoolean("bbs_message_alert", false)); // both off: alerts closed
        alerts.findViewById(R.id.btn_message_alert_chat).performClick();
        assertFalse(AppPrefs.getBoolean("bbs_message_alert_chat", true));

        SettingPrivacyActivity privacy = open(settings, R.id.rl_privacy_setting, SettingPrivacyActivity.class);
        privacy.findViewById(R.id.btn_location_privacy).performClick();
        assertFalse(AppPrefs.getBoolean("bbs_privacy_location", true));
        open(privacy, R.id.rl_fans_privacy, SettingPrivacyInfoActivity.class)
                .findViewById(R.id.rl_privacy_friends_visible).performClick();
        // Only the fans setting is changed; the thread privacy key must stay at its default of 0.
        assertEquals(1, AppPrefs.getInt("bbs_privacy_fans", 0));
        assertEquals(0, AppPrefs.getInt("bbs_privacy_thread", 0));

        File cached = new File(AppContext.getInstance().getCachePath(), "page.html");
        // Creates an empty file in the app's cache path for the clear-cache row to remove.
        new FileOutputStream(cached).close();
        SettingFeaturesActivity features = open(settings, R.id.rl_features, SettingFeaturesActivity.class);
        features.findViewById(R.id.rl_clear_cache).performClick();
        // Deletion is not expected to finish within the click. The loop polls up to 100 times, 20
        // ms apart (about 2 seconds), idling the main looper each round.
        for (int i = 0; i < 100 && cached.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(cached.exists());
    }
}
