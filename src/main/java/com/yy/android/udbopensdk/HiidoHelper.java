/*
 * Singleton that writes the outcome and elapsed time of each refresh to the SDK log, prefixed with
 * the host app's package name. init must run first, or the prefix is logged as null.
 */
package com.yy.android.udbopensdk;

import android.content.Context;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.log.LogUtil;

/**
 * 统计：刷新验证码的耗时与结果，记入 SDK 日志
 */
public enum HiidoHelper {
	INSTANCE;
	private static final String TAG = "HiidoHelper";
	private String packageName;

	public void init(Context context) {
		// The package name is captured once here and read by every later log line.
		packageName = context.getPackageName();
	}

	public void refreshIdentifySuccess(IUdbResult result, long consume) {
		LogUtil.i(TAG, "%s refreshIdentify success, consume = %d, result = %s", packageName, consume, result);
	}

	public void refreshIdentifyFailure(IUdbResult result, long consume, String type, String reason) {
		LogUtil.i(TAG, "%s refreshIdentify failure, consume = %d, type = %s, reason = %s", packageName, consume, type, reason);
	}
}
