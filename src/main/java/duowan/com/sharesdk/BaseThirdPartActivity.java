/*
 * Base activity that can tint the status bar and forwards every activity result to both
 * third-party result handlers.
 */
package duowan.com.sharesdk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 调起第三方（微博、QQ）授权或分享的界面的基类：把第三方客户端的返回结果交给 {@link ShareHelper}
 */
public class BaseThirdPartActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The tint needs API 21 or newer. A resource id of 0 keeps the theme color.
		if (getStatusBarColorRes() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(getStatusBarColorRes()));
		}
	}

	/** 状态栏颜色，0 为主题的颜色 */
	public int getStatusBarColorRes() {

		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Each result is passed to both handlers in turn, whatever its request code.
		ShareHelper.handleWeiboAuthResult(requestCode, resultCode, data);
		ShareHelper.handleQqActivityResult(requestCode, resultCode, data);
	}
}
