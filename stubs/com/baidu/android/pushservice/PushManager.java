// Stand-in for the Baidu push SDK's PushManager (push services are not rebuilt): only the members that
// the app calls. Nothing is bound and no message ever arrives; a push's target is opened by the intent
// extras that MainActivity reads.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void resumeWork(Context context) {
    }

    public static void stopWork(Context context) {
    }
}
