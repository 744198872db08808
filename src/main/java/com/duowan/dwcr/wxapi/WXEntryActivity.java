/*
 * The same empty subclass of the shared WeChat entry activity, placed under this second app
 * package.
 */
package com.duowan.dwcr.wxapi;

public class WXEntryActivity extends duowan.com.sharesdk.wxapi.WXEntryActivity {
}
