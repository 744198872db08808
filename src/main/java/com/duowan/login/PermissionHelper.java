/*
 * Runs one runtime-permission request at a time through a process-wide singleton whose host
 * activity or fragment is held in static fields. requestPermissions stores the message and
 * callback, then asks the system with request code 999 on M and later when any permission is
 * missing; otherwise it reports success at once. The host must forward onRequestPermissionsResult.
 * That call reports the outcome, but first offers a dialog leading to the app's settings page when
 * the request was denied and no rationale was due either before or after it. finishRequest
 * delivers the result and drops the host references.
 */
package com.duowan.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class PermissionHelper {

    /**
     * Created lazily on the first getInstance and never reset.
     */
    private static PermissionHelper instance;

    /**
     * Replaced on each getInstance and cleared by finishRequest. Every check uses fragment only
     * when this is null.
     */
    private static Activity activity;

    private static Fragment fragment;

    private String pendingMessage;
    private PermissionCallback callback;
    /**
     * Captured just before the system request, to compare with the rationale state afterwards.
     */
    private boolean rationaleShown;

    /**
     * Results carrying any other request code are ignored.
     */
    private final int requestCode = 999;

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public static PermissionHelper getInstance(Activity activity) {
        // Rebinds the static activity even when the existing instance is returned.
        PermissionHelper.activity = activity;
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }


    public void requestPermissions(String message, PermissionCallback callback, String... permissions) {
        // Null or empty permissions return without calling the callback. Below M, or when all are
        // granted, the callback gets true at once.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        pendingMessage = message;
        this.callback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(permissions)) {
            requestFromSystem(permissions, requestCode);
        } else {
            finishRequest(true);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays are ignored, so the stored callback stays pending.
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            return;
        }
        if (requestCode == this.requestCode) {
            // Any non-granted entry fails the whole request; for example, grant results of granted
            // and denied give false.
            final boolean granted = allGranted(grantResults);
            // The dialog shows only for a denial where no rationale was due before the request or
            // after it.
            if (!granted && !rationaleShown && !shouldShowRationale(permissions)) {
                final Context context;
                if (activity != null) {
                    context = activity;
                } else {
                    context = fragment.getContext();
                }
                new AlertDialog.Builder(context)
                        .setTitle("应用权限设置")
                        .setMessage(TextUtils.isEmpty(pendingMessage) ? "马上去设置应用权限，授权应用" : pendingMessage)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the app's details settings with NEW_TASK, since it starts
                                // from the application context. The denied result is delivered
                                // right away, not after the user returns from settings.
                                Uri packageUri = Uri.parse("package:" + context.getPackageName());
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intent);
                                finishRequest(granted);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishRequest(granted);
                    }
                }).show();
            } else {
                finishRequest(granted);
            }
        }
    }

    /**
     * Nulling the callback delivers each stored callback at most once, and clearing the hosts ends
     * the request.
     */
    private void finishRequest(boolean granted) {
        if (callback != null) {
            callback.onResult(granted);
            callback = null;
        }
        activity = null;
        fragment = null;
    }

    private void requestFromSystem(String[] permissions, int requestCode) {
        // The activity is preferred; the fragment is asked only on M and later, and with neither
        // host nothing is requested.
        rationaleShown = shouldShowRationale(permissions);
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else if (fragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Returns true when neither host is set, since no permission is then checked.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (activity != null) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else if (fragment != null) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True if any one permission needs a rationale; false when no host is set.
     */
    private boolean shouldShowRationale(String[] permissions) {
        for (String permission : permissions) {
            if (activity != null) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true;
                }
            } else if (fragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean allGranted(int[] grantResults) {
        // An empty result counts as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
