/*
 * A fragment that shows one React Native component in the ReactRootView of fragment_react, using
 * the ReactNativeHost of its ReactActivity. The component starts lazily, only once the fragment is
 * both resumed and visible to the user, whichever happens last. mStarted makes it start once per
 * view. Resume and pause are forwarded to the instance manager, and onDestroyView unmounts and
 * resets, so a recreated view starts again.
 */
package com.duowan.react;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.BaseFragment;
import com.duowan.dwcr.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.AppRegistry;

public abstract class ReactFragment extends BaseFragment {
    private static final String TAG = ReactFragment.class.getSimpleName();

    private ReactRootView mReactRootView;
    /**
     * True once the component has started in the current view; reset in onDestroyView.
     */
    private boolean mStarted;

    protected abstract String getMainComponentName();

    /**
     * Null means the component starts without initial props.
     */
    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        // The host activity must be a ReactActivity, or a ClassCastException is thrown.
        ReactActivity activity = (ReactActivity) getActivity();
        return activity.getReactNativeHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView " + this);
        View view = inflater.inflate(R.layout.fragment_react, container, false);
        mReactRootView = (ReactRootView) view.findViewById(R.id.react_root_view);
        return view;
    }

    private void startReactApplication() {
        if (!mStarted) {
            mStarted = true;
            mReactRootView.setVisibility(View.VISIBLE);
            // Fades the root view in from fully transparent.
            mReactRootView.setAlpha(0);
            mReactRootView.animate().alpha(1);
            mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(),
                    getMainComponentName(), getLaunchOptions());
        }
    }

    /**
     * Reruns the component in the same root view with new props through AppRegistry. It does
     * nothing when there is no instance or no active context.
     */
    public void onNewLaunchOptions(Bundle newLaunchOptions) {
        if (getReactNativeHost().hasInstance()) {
            ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
            ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
            if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
                CatalystInstance catalystInstance = reactContext.getCatalystInstance();
                WritableMap initialProps = (newLaunchOptions != null) ?
                        Arguments.fromBundle(newLaunchOptions) : Arguments.createMap();
                WritableNativeMap params = new WritableNativeMap();
                // The root view id is sent as a double, the bridge's number type.
                params.putDouble("rootTag", mReactRootView.getId());
                params.putMap("initialProps", initialProps);
                catalystInstance.getJSModule(AppRegistry.class).runApplication(getMainComponentName(), params);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume " + this);
        // Both paths are needed: this one covers a fragment that is visible before it resumes, and
        // setUserVisibleHint covers one that is resumed before it is shown.
        if (getUserVisibleHint()) {
            startReactApplication();
        }
        if (getReactNativeHost().hasInstance()) {
            // Passes null as the back-button handler.
            getReactNativeHost().getReactInstanceManager().onHostResume(getActivity(), null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            startReactApplication();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause " + this + " isRemoving=" + isRemoving());
        // Pause is not forwarded while the fragment is being removed.
        if (!isRemoving() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(TAG, "onDestroyView " + this);
        // Unmounts before dropping the reference, so the component is torn down with the view;
        // clearing mStarted lets a new view start again.
        mReactRootView.unmountReactApplication();
        mReactRootView = null;
        mStarted = false;
    }
}
