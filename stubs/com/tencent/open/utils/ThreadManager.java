// Stand-in for the QQ SDK's thread helper (the QQ app is absent): the main thread's handler.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadManager {
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
