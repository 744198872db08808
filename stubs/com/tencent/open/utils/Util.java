// Stand-in for the QQ SDK's helpers (the QQ app is absent): whether the QQ app is there to share to.
package com.tencent.open.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Util {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isMobileQQSupportShare(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
