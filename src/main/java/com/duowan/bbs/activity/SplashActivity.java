/*
 * Fades the splash layout in from 30% to full opacity over one second, then opens the guide screen
 * or the main screen and finishes itself. An extra image is shown only when the UMENG_CHANNEL
 * meta-data equals "taobao". The choice of next screen reads the is_first_start_app pref, which
 * defaults to true.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;

public class SplashActivity extends BaseStatFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.activity_splash, null);
        setContentView(view);

        View shoufaView = view.findViewById(R.id.iv_shoufa);
        String channel = AppContext.getMetaData("UMENG_CHANNEL");
        // A null channel fails the check and hides the image, as does any other channel value.
        if (channel != null && channel.equals("taobao")) {
            shoufaView.setVisibility(View.VISIBLE);
        } else {
            shoufaView.setVisibility(View.GONE);
        }

        AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(1000);
        // 渐变时间
        view.startAnimation(anim);
        // The listener is attached after startAnimation but still takes effect, because the
        // animation only advances on later frames, after onCreate has returned.
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gotoNextScreen();
            }
        });
    }

    private void gotoNextScreen() {
        // The flag is true when the pref has never been written, so a fresh install goes to
        // GuideActivity. This class never changes the flag itself.
        if (AppPrefs.getBoolean("is_first_start_app", true)) {
            GuideActivity.start(this);
        } else {
            MainActivity.start(this);
        }
        // Finishing takes the splash off the back stack, so pressing back from the next screen
        // does not return here.
        finish();
    }

}
