/*
 * Implements the browsing settings screen. It has a night mode toggle that writes straight to
 * AppPrefs and two rows that open the image quality and font size pickers, plus summary texts for
 * the current choices. onResume calls loadSettings, which rereads all three preferences, so after
 * a picker closes the labels show the value it saved. The preference keys and index values here
 * must match those used by SettingFontSizeActivity and SettingImageQualityActivity.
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

public class SettingBrowsingActivity extends BaseStatFragmentActivity {

    private ToggleButton nightModeToggle;
    private TextView imageQualityText;
    private TextView fontSizeText;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingBrowsingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_browsing);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        nightModeToggle = (ToggleButton) findViewById(R.id.btn_night_mode);
        imageQualityText = (TextView) findViewById(R.id.tv_image_quality);
        fontSizeText = (TextView) findViewById(R.id.tv_font_size);

        // The toggle uses a click listener, not a checked-change listener, so the setChecked call
        // in loadSettings does not write the preference back.
        nightModeToggle.setOnClickListener(clickListener);
        findViewById(R.id.rl_image_quality_setting).setOnClickListener(clickListener);
        findViewById(R.id.rl_font_size_setting).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_image_quality_setting) {
                SettingImageQualityActivity.start(SettingBrowsingActivity.this);
            } else if (id == R.id.rl_font_size_setting) {
                SettingFontSizeActivity.start(SettingBrowsingActivity.this);
            } else if (id == R.id.btn_night_mode) {
                // By the time onClick runs, the ToggleButton has already flipped its state, so
                // isChecked returns the new value to store.
                AppPrefs.putBoolean("bbs_night_mode", nightModeToggle.isChecked());
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here rather than in onCreate picks up changes made by the picker screens when
        // they return.
        loadSettings();
    }

    private void loadSettings() {
        boolean isNightMode = AppPrefs.getBoolean("bbs_night_mode", false);
        nightModeToggle.setChecked(isNightMode);

        // Default 1 maps to the middle font size label when nothing has been stored.
        int fontSize = AppPrefs.getInt("bbs_font_size", 1);
        updateFontSizeText(fontSize);

        int quality = AppPrefs.getInt("bbs_image_quality", 0);
        updateImageQualityText(quality);
    }

    /**
     * Maps 0 to R.string.font_size_large, 1 to font_size_middle and 2 to font_size_small. Any
     * other value leaves the text unchanged. For example, with no stored preference the value 1
     * shows the middle label.
     */
    private void updateFontSizeText(int fontSize) {
        if (fontSize == 0) {
            fontSizeText.setText(getString(R.string.font_size_large));
        } else if (fontSize == 1) {
            fontSizeText.setText(getString(R.string.font_size_middle));
        } else if (fontSize == 2) {
            fontSizeText.setText(getString(R.string.font_size_small));
        }
    }

    /**
     * Maps 0 to R.string.quality_auto, 1 to quality_height, 2 to quality_low and 3 to
     * quality_close. Any other value leaves the label as it was.
     */
    private void updateImageQualityText(int quality) {
        if (quality == 0) {
            imageQualityText.setText(getString(R.string.quality_auto));
        } else if (quality == 1) {
            imageQualityText.setText(getString(R.string.quality_height));
        } else if (quality == 2) {
            imageQualityText.setText(getString(R.string.quality_low));
        } else if (quality == 3) {
            imageQualityText.setText(getString(R.string.quality_close));
        }
    }
}
