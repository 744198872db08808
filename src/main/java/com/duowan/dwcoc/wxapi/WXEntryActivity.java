/*
 * Reuses the shared ShareSDK WeChat entry activity, unchanged, under this app package's wxapi
 * path.
 */
package com.duowan.dwcoc.wxapi;

public class WXEntryActivity extends duowan.com.sharesdk.wxapi.WXEntryActivity {
}
