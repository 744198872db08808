/*
 * Implements an image quality picker with four rows for indexes 0 (auto), 1 (height), 2 (low) and
 * 3 (close). selectImageQuality marks the one matching icon and saves the index to
 * "bbs_image_quality". onCreate loads the stored index, default 0, and applies it through the same
 * path, so a choice is marked on open.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;

public class SettingImageQualityActivity extends BaseStatFragmentActivity {

    /**
     * The index order here must match the values that
     * SettingBrowsingActivity.updateImageQualityText turns into labels.
     */
    private ImageView[] qualityIcons = new ImageView[4];

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingImageQualityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_iamge_quality);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        // The row id rl_quality_suto selects index 0, the same slot as iv_quality_auto.
        findViewById(R.id.rl_quality_suto).setOnClickListener(clickListener);
        findViewById(R.id.rl_quality_height).setOnClickListener(clickListener);
        findViewById(R.id.rl_quality_low).setOnClickListener(clickListener);
        findViewById(R.id.rl_quality_close).setOnClickListener(clickListener);
        qualityIcons[0] = (ImageView) findViewById(R.id.iv_quality_auto);
        qualityIcons[1] = (ImageView) findViewById(R.id.iv_quality_height);
        qualityIcons[2] = (ImageView) findViewById(R.id.iv_quality_low);
        qualityIcons[3] = (ImageView) findViewById(R.id.iv_quality_close);

        int imageQuality = AppPrefs.getInt("bbs_image_quality", 0);
        // Applying the stored value rewrites that same value to AppPrefs.
        selectImageQuality(imageQuality);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_quality_suto) {
                selectImageQuality(0);
            } else if (id == R.id.rl_quality_height) {
                selectImageQuality(1);
            } else if (id == R.id.rl_quality_low) {
                selectImageQuality(2);
            } else if (id == R.id.rl_quality_close) {
                selectImageQuality(3);
            }
        }
    };

    /**
     * Selects exactly one icon for a value from 0 to 3. For example, 3 selects only
     * qualityIcons[3]. Any other value selects none but is still stored.
     */
    private void selectImageQuality(int imageQuality) {
        for (int i = 0; i < qualityIcons.length; i++) {
            qualityIcons[i].setSelected(imageQuality == i);
        }

        AppPrefs.putInt("bbs_image_quality", imageQuality);
    }
}
