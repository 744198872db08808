/*
 * Application object that hosts React Native in the app and prepares shared services at startup:
 * multidex is installed while the base context is attached, before other startup code runs, and
 * the cache manager is initialized in onCreate once the superclass setup has finished.
 */
package com.duowan;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.duowan.bbs.AppContext;
import com.duowan.helper.CacheManager;
import com.duowan.react.AppReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

public class MyApplication extends AppContext implements ReactApplication {

    /**
     * One host is kept for the whole process and handed out by getReactNativeHost; developer
     * support is off, and the core and app packages are registered.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new AppReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public boolean isDebuggable() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CacheManager.init(this);
    }
}
