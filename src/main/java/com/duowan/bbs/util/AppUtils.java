package com.duowan.bbs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushManager;

public class AppUtils {

    /** A string meta-data value of the application from the manifest, or null. */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** No disturbing: push messages stop coming while it is on. */
    public static void setPushNoDisturb(Context context, boolean noDisturb) {
        if (noDisturb) {
            PushManager.stopWork(context.getApplicationContext());
        } else {
            PushManager.resumeWork(context.getApplicationContext());
        }
    }
}
