/*
 * Shows the splash layout fading from 0.3 to full opacity over one second, with
 * SplashAnimationListener attached to the animation. goToMain opens MainActivity and finishes this
 * activity so that Back does not return here.
 */
package com.duowan.dwcr.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.duowan.dwcr.R;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity {

    final void goToMain() {
        MainActivity.start(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splashView = View.inflate(this, R.layout.activity_splash, null);
        setContentView(splashView);

        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(1000);
        aa.setAnimationListener(new SplashAnimationListener(this));
        splashView.startAnimation(aa);
    }


}
