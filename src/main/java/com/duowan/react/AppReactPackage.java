/*
 * The app's React Native package. createNativeModules returns a single ReactCallNativeModule built
 * on the given context. There are no JavaScript modules and no view managers.
 */
package com.duowan.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The app's own React Native package: hands the pages the "ReactCallNative" module.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call creates a new module bound to the context passed in. The returned list is
        // immutable.
        return Collections.<NativeModule>singletonList(new ReactCallNativeModule(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
