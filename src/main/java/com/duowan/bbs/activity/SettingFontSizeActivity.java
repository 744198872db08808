/*
 * Implements a font size picker with three rows that select index 0 (large), 1 (middle) or 2
 * (small). selectFontSize marks the matching icon as selected and saves the index to
 * "bbs_font_size". onCreate reads the stored value, default 1, and applies it through the same
 * method, which means the screen always starts with one choice marked.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;

public class SettingFontSizeActivity extends BaseStatFragmentActivity {

    /**
     * The array order sets the meaning of each index and must match selectFontSize's callers and
     * SettingBrowsingActivity.updateFontSizeText.
     */
    private ImageView[] fontSizeIcons = new ImageView[3];

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingFontSizeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_font_size);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_font_size_large).setOnClickListener(clickListener);
        findViewById(R.id.rl_font_size_middle).setOnClickListener(clickListener);
        findViewById(R.id.rl_font_size_small).setOnClickListener(clickListener);

        fontSizeIcons[0] = (ImageView) findViewById(R.id.iv_font_size_large);
        fontSizeIcons[1] = (ImageView) findViewById(R.id.iv_font_size_middle);
        fontSizeIcons[2] = (ImageView) findViewById(R.id.iv_font_size_small);

        int fontSize = AppPrefs.getInt("bbs_font_size", 1);
        // Applying the stored value also writes that same value back to AppPrefs.
        selectFontSize(fontSize);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_font_size_large) {
                selectFontSize(0);
            } else if (id == R.id.rl_font_size_middle) {
                selectFontSize(1);
            } else if (id == R.id.rl_font_size_small) {
                selectFontSize(2);
            }
        }
    };

    /**
     * For a value from 0 to 2, exactly one icon is selected. For example, 2 selects only
     * fontSizeIcons[2]. Any other value selects none but is still saved.
     */
    private void selectFontSize(int fontSize) {
        for (int i = 0; i < fontSizeIcons.length; i++) {
            fontSizeIcons[i].setSelected(fontSize == i);
        }

        AppPrefs.putInt("bbs_font_size", fontSize);
    }
}
