// Stand-in for the Weibo SDK's access token (the Weibo app is absent): a token and the time it expires.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token;
    private long expiresTime;

    /** The token of a sign-in answer: "access_token", and "expires_in" in seconds from now. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (values != null) {
            accessToken.token = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            }
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
