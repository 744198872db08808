/*
 * Base activity for screens that host React Native content, built on the ReactNativeHost held by
 * the application. A static counter tracks live instances across every subclass, and the host is
 * cleared only when the last one is destroyed. Activity results, new intents and developer key
 * presses are forwarded to the React instance manager, but only when the host already has an
 * instance. Permission requests from React store a listener that the system result callback later
 * drives.
 */
package com.duowan.react;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.duowan.BaseFragmentActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

public abstract class ReactActivity extends BaseFragmentActivity implements PermissionAwareActivity {
    private static final String TAG = ReactActivity.class.getSimpleName();

    private static final String REDBOX_PERMISSION_MESSAGE =
            "Overlay permissions needs to be granted in order for react native apps to run in dev mode";

    /**
     * Counts instances created but not yet destroyed, shared by all subclasses.
     */
    private static int sCounter;


    private PermissionListener mPermissionListener;
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;

    protected ReactNativeHost getReactNativeHost() {
        // Throws ClassCastException if the application does not implement ReactApplication.
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    /**
     * Returning true turns on the overlay permission prompt and the developer key handling.
     */
    protected boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate " + this);
        sCounter++;

        // The overlay permission check only exists from Android M (API 23).
        if (getUseDeveloperSupport() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // Get permission to show redbox in dev builds.
          if (!Settings.canDrawOverlays(this)) {
            Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // Opens the system settings screen while this activity keeps creating, with a log line
            // and a toast explaining why.
            startActivity(serviceIntent);
            com.facebook.common.logging.FLog.w("React", REDBOX_PERMISSION_MESSAGE);
            Toast.makeText(this, REDBOX_PERMISSION_MESSAGE, Toast.LENGTH_LONG).show();
          }
        }

        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy " + this);
        sCounter--;
        // Only the last surviving instance clears the host, so moving between React activities
        // keeps the shared instance alive.
        if (sCounter == 0) {
            getReactNativeHost().clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when an instance exists; otherwise they are dropped. Super is
        // not called in either case.
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getReactNativeHost().hasInstance() && getUseDeveloperSupport()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
                // The Menu key is consumed to open the developer menu.
                return true;
            } else if (mDoubleTapReloadRecognizer.didDoubleTapR(keyCode, getCurrentFocus())) {
                // A double-tap of R reloads the JavaScript but does not return true, so the key
                // still reaches super.
                getReactNativeHost().getReactInstanceManager().getDevSupportManager().handleReloadJS();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When an instance exists, the intent goes only to React and super is not called.
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        // Only one listener is held, so a second request made before the first result arrives
        // replaces it.
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // The listener is cleared only when it returns true. One that returns false stays and also
        // receives later results. Super is not called.
        if (mPermissionListener != null &&
                mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }
}
