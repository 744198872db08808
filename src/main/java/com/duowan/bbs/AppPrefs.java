/*
 * Wraps one private SharedPreferences file in static getters and setters; the file is opened when
 * the class loads and reopened lazily if needed. Every write commits synchronously. Helpers on top
 * turn the stored font-size and image-quality choices into a text scale, a compression flag and
 * the image URL to load.
 */
package com.duowan.bbs;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.bbs.util.NetworkUtils;

public class AppPrefs {
    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly; the
     * listener itself does nothing.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener listener;
    private static SharedPreferences prefs;

    public static void savePushIds(String appId, String userId, String channelId) {
        putString("push_app_id", appId);
        putString("push_user_id", userId);
        putString("push_channel_id", channelId);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        init();
        return prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        init();
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        init();
        return prefs.getInt(key, defaultValue);
    }

    public static void putString(String key, String string) {
        init();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, string);
        editor.commit();
    }

    public static void putBoolean(String key, boolean value) {
        init();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(String key, int value) {
        init();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void init() {
        // Needs AppContext's instance, so the first use of this class must come after
        // AppContext.onCreate.
        if (prefs == null) {
            prefs = AppContext.getInstance().getSharedPreferences("bbs_preferences", Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    static {
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            }
        };

        init();
    }

    public static float getFontScale() {
        int value = getInt("bbs_font_size", 1);
        float result;
        // 0 gives 1.25, 1 or any unknown value gives 1.0, and 2 gives 0.75; the default of 1 means
        // an unset choice keeps normal size.
        switch (value) {
            case 0:
                result = 1.25f;
                break;

            case 1:
            default:
                result = 1.0f;
                break;

            case 2:
                result = 0.75f;
                break;
        }
        return result;
    }

    public static boolean shouldCompressImage() {
        // Only quality setting 3 turns compression off; an unset value counts as 0.
        return getInt("bbs_image_quality", 0) != 3;
    }

    public static String getImageUrl(String url) {
        if (isImageUrl(url)) {
            // The thumbnail URL adds .thumb.jpg to the full URL, so a/b.png becomes
            // a/b.png.thumb.jpg; setting 0 uses it only when Wi-Fi is not connected, setting 2
            // always uses it, and 1, 3 or any unknown value keep the full URL.
            String thumbUrl = url + ".thumb.jpg";
            int pref = getInt("bbs_image_quality", 0);
            switch (pref) {
                case 0:
                    if (!NetworkUtils.isWifiConnected()) {
                        return thumbUrl;
                    } else {
                        return url;
                    }

                case 1:
                default:
                    return url;

                case 2:
                    return thumbUrl;

                case 3:
                    return url;
            }
        }
        return url;
    }

    private static boolean isImageUrl(String url) {
        // The match is case-sensitive and must reach the end of the string, so .JPG, or a query
        // string after the extension, leaves the URL unchanged.
        return url != null && url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }

}
