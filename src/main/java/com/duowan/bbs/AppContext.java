/*
 * Sets up the application when it starts: it stores the single instance for static access, creates
 * cache folders, starts the Fresco image pipeline with downsampling, and gives the login manager a
 * callback. That callback sends token checks and account activation to the forum API and turns
 * each reply into a login success, a cookie-ready step or a failure status. The other members are
 * helpers for package info, manifest meta-data, a stored install id, the Android id and clearing
 * cached avatars. The static helpers read the instance, so they work only after onCreate has run.
 */
package com.duowan.bbs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.login.Account;
import com.duowan.login.LoginManager;
import com.duowan.login.udb.UdbLogin;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;
import java.util.UUID;

public class AppContext extends Application {
    /**
     * Set in onCreate and null until then, so getInstance and the static helpers fail if they are
     * called earlier.
     */
    private static AppContext instance;
    private String cachePath;
    private String imageCachePath;
    private String thumbCachePath;

    /**
     * Links the login library to this class: a plain token check goes to verifyLogin, and a
     * request that also carries a nickname and gender goes to activateAccount.
     */
    private UdbLogin.LoginRequester loginCallback = new UdbLogin.LoginRequester() {
        @Override
        public void requestTicket(String appId, long udbUid, String appToken, String udbCookie, String deviceId, UdbLogin.LoginListener listener) {
            instance.verifyLogin(appId, udbUid, appToken, udbCookie, deviceId, listener);
        }

        @Override
        public void requestLoginTicket(String appId, String nickname, int gender, long udbUid, String appToken, String udbCookie, String deviceId, UdbLogin.LoginListener listener) {
            instance.activateAccount(appId, nickname, gender, udbUid, appToken, udbCookie, deviceId, listener);
        }
    };

    public static AppContext getInstance() {
        return instance;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getThumbCachePath() {
        return thumbCachePath;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        com.yy.sdk.core.SdkManager.getInstance().init(this, null, null);

        // Must be set before initCacheDirs and LoginManager.init, because both reach the app
        // through the static instance.
        instance = this;
        initCacheDirs();

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config);

        // The callback passed here dereferences instance, which is why the assignment above has to
        // come first.
        LoginManager.init(instance, loginCallback);
    }

    private void verifyLogin(String appId, final long udbUid, String appToken, final String udbCookie, final String deviceId, final UdbLogin.LoginListener listener) {
        BbsApi.loginByToken(appId, udbUid, appToken, deviceId,
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> response) {
                        // A reply counts as verified only when Variables and Message are both
                        // present and messageval is one of the two accepted values; any other
                        // reply is reported as status 1.
                        boolean isLoginVerifyOk = response.Variables != null
                                && response.Message != null
                                && ("verify_token_succeed".equals(response.Message.messageval)
                                    || "user_need_activate".equals(response.Message.messageval));
                        if (!isLoginVerifyOk) {
                            if (response.Message != null && response.Message.messagestr != null) {
                                // Uses the server's own message text when there is one, and
                                // otherwise a fixed login-failed string.
                                listener.onLoginStatus(1, response.Message.messagestr, null, null);
                            } else {
                                listener.onLoginStatus(1, "登录失败", null, null);
                            }
                        } else if ("user_need_activate".equals(response.Message.messageval)) {
                            // A user who still needs activation gets no Account yet; the listener
                            // receives the UDB uid and the unchanged cookie instead.
                            listener.onCookieReady(udbUid, udbCookie);
                        } else {
                            // Builds the forum cookie header from auth and saltkey, and converts
                            // the UDB cookie from JSON into a cookie string, before both go into
                            // the Account.
                            String bbsCookie = BbsUtils.cookieHeader(response.Variables.auth, response.Variables.saltkey);
                            String activatedUdbCookie = BbsUtils.cookieStringFromJson(udbCookie);
                            Account account = new Account(
                                    response.Variables.member_uid,
                                    response.Variables.member_username,
                                    bbsCookie,
                                    udbUid,
                                    activatedUdbCookie);
                            listener.onLoginSuccess(account);
                            // Basic info is loaded only after the listener already has the new
                            // Account.
                            BbsApi.loadBasicInfo();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and parse errors carry no server text, so the fixed login-failed
                        // string is reported.
                        listener.onLoginStatus(1, "登录失败", null, null);
                    }
                });
    }

    private void activateAccount(String appId, String nickname, int gender, final long udbUid, String appToken, final String udbCookie, final String deviceId, final UdbLogin.LoginListener listener) {
        BbsApi.changeProfile(appId, nickname, gender, udbUid, appToken, deviceId,
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> response) {
                        // Activation succeeds only when messageval is active_user_succeed; a
                        // failure reports status 1 with the server text or a fixed
                        // activation-failed string.
                        boolean isActivateOk = response.Message != null
                                && "active_user_succeed".equals(response.Message.messageval);
                        if (!isActivateOk) {
                            if (response.Message != null && response.Message.messagestr != null) {
                                listener.onLoginStatus(1, response.Message.messagestr, null, null);
                            } else {
                                listener.onLoginStatus(1, "激活失败", null, null);
                            }
                        } else {
                            // Builds the Account the same way as a verified login, so the listener
                            // gets one result shape from either path.
                            String bbsCookie = BbsUtils.cookieHeader(response.Variables.auth, response.Variables.saltkey);
                            String activatedUdbCookie = BbsUtils.cookieStringFromJson(udbCookie);
                            Account account = new Account(
                                    response.Variables.member_uid,
                                    response.Variables.member_username,
                                    bbsCookie,
                                    udbUid,
                                    activatedUdbCookie);
                            listener.onLoginSuccess(account);
                            BbsApi.loadBasicInfo();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onLoginStatus(1, "激活失败", null, null);
                    }
                });
    }

    public void initCacheDirs() {
        String externalStorageState = Environment.getExternalStorageState();
        String appRoot;
        // Uses the app's external Pictures folder when storage is mounted and that folder is
        // available, and otherwise the internal files folder; a root of /x gives /x/cache/,
        // /x/cache/.img/ and /x/cache/.thumb/.
        File externalDir = Environment.MEDIA_MOUNTED.equals(externalStorageState)
                ? getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        if (externalDir != null) {
            appRoot = externalDir.getAbsolutePath();
        } else {
            appRoot = getInstance().getFilesDir().getAbsolutePath();
        }
        if (appRoot != null) {
            cachePath = appRoot.concat(File.separator) + "cache/";
            imageCachePath = appRoot.concat(File.separator) + "cache/.img/";
            thumbCachePath = appRoot.concat(File.separator) + "cache/.thumb/";
        }

        // mkdirs also creates missing parent folders; its result is not checked, so a folder can
        // still be missing after this step.
        File appCacheRoot = new File(cachePath);
        if (!appCacheRoot.exists()) {
            appCacheRoot.mkdirs();
        }

        File imageCacheRoot = new File(imageCachePath);
        if (!imageCacheRoot.exists()) {
            imageCacheRoot.mkdirs();
        }

        File thumbCacheRoot = new File(thumbCachePath);
        if (!thumbCacheRoot.exists()) {
            thumbCacheRoot.mkdirs();
        }
    }


    public PackageInfo getPackageInfo() {
        // Never returns null: if the lookup fails, an empty PackageInfo is returned, so
        // getVersionCode then gives 0 and getVersionName gives null.
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            packageInfo = packageManager.getPackageInfo(
                    getPackageName(),
                    0
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
        }
        return packageInfo;
    }

    public String getUniqueId() {
        // A random UUID is created once and stored, so later calls return the same value until the
        // preferences are cleared; a blank stored value is replaced.
        String uniqueId = AppPrefs.getString("app_unique_id");
        if (BbsUtils.isBlank(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            AppPrefs.putString("app_unique_id", uniqueId);
        }
        return uniqueId;
    }

    public static int getVersionCode() {
        return instance.getPackageInfo().versionCode;
    }

    public static String getVersionName() {
        return instance.getPackageInfo().versionName;
    }

    public static String getMetaData(String key) {
        // Returns null for an empty key, a failed lookup, an app with no meta-data, or a key that
        // is missing or not stored as a string.
        String resultData = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                AppContext context = AppContext.getInstance();
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Bundle metaData = applicationInfo.metaData;
                    if (metaData != null) {
                        resultData = metaData.getString(key);
                    }
                }
            } catch(PackageManager.NameNotFoundException e) {}
        }
        return resultData;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void prefetchAvatar(int uid) {
        // Downloads nothing itself: the big, middle and small avatar URLs for the uid are evicted
        // from Fresco's caches, so the next display loads them fresh.
        String bigAvatar = BbsUtils.avatarUrl(uid, "big");
        String mediumAvatar = BbsUtils.avatarUrl(uid, "middle");
        String smallAvatar = BbsUtils.avatarUrl(uid, "small");
        Fresco.getImagePipeline().evictFromCache(Uri.parse(bigAvatar));
        Fresco.getImagePipeline().evictFromCache(Uri.parse(mediumAvatar));
        Fresco.getImagePipeline().evictFromCache(Uri.parse(smallAvatar));
    }

    public boolean isDebuggable() {
        return false;
    }
}
