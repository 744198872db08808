// Stand-in for the Weibo SDK's helpers (the Weibo app is absent): a unique id for shared content.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
