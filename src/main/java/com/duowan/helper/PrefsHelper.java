/*
 * Wraps the app's private app_preferences store in static methods; the store is opened once
 * through MyApplication and shared by every caller. Reads fall back to a given default or to null,
 * and each write or removal is committed to disk before the method returns. setPushIds and
 * clearPushIds set and remove the three push keys together.
 */
package com.duowan.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.MyApplication;

public class PrefsHelper {

    private static SharedPreferences preferences;
    /**
     * Registered on the store but has an empty body, so changes trigger no action.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }
    };

    static {
        // Runs when the class loads, so MyApplication.getInstance must already return the
        // application by then.
        init();
    }

    /**
     * Opens the store only when none is held; each accessor calls this first, so a store is open
     * before it is used.
     */
    public static void init() {
        if (preferences == null) {
            preferences = MyApplication.getInstance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public static void setPushIds(String appKey, String userId, String channelId) {
        putString("push_app_id", appKey);
        putString("push_user_id", userId);
        putString("push_channel_id", channelId);
    }

    public static void clearPushIds() {
        remove("push_app_id");
        remove("push_user_id");
        remove("push_channel_id");
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        init();
        return preferences.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        init();
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        init();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns only after the disk write, unlike apply.
        editor.commit();
    }

    public static void putBoolean(String key, boolean value) {
        init();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void remove(String key) {
        init();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
