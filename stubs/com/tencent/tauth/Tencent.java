// Stand-in for the QQ SDK's entry point; the QQ app itself is absent here. Share and sign-in go to the QQ app
// by an Intent when it is installed, and the app's answer comes back through onActivityResultData; without
// the app the listener gets an error at once. The access token is kept with the time it expires.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.Util;

public class Tencent {
    private static final int REQUEST_CODE = 0x5151;

    private final String appId;
    private String accessToken;
    private long expiresTime;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Reports a day's use to QQ's statistics, which are not had here. */
    public void reportDAU() {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQzone", params, listener);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        send(activity, "login", params, listener);
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    /** Hands the QQ app's answer to a request of this SDK to the listener; false for any other result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("response")) {
            listener.onComplete(data.getStringExtra("response"));
        } else if (data != null && data.hasExtra("errorMessage")) {
            listener.onError(new UiError(data.getIntExtra("errorCode", -1), data.getStringExtra("errorMessage")));
        } else {
            listener.onCancel();
        }
        return true;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return data != null && onActivityResultData(REQUEST_CODE, Activity.RESULT_OK, data, listener);
    }

    private void send(Activity activity, String action, Bundle params, IUiListener listener) {
        if (!Util.isMobileQQSupportShare(activity)) {
            listener.onError(new UiError(-1, "QQ未安装"));
            return;
        }
        activity.startActivityForResult(new Intent(action).setPackage(Util.QQ_PACKAGE)
                .putExtra("appId", appId).putExtras(params), REQUEST_CODE);
    }
}
