package com.duowan.bbs.activity;

/**
 * Base of the forum's plain screens (about, settings, gallery): a {@link BaseFragmentActivity},
 * whose onResume and onPause already report the page to the statistics SDK.
 */
public class BaseStatFragmentActivity extends BaseFragmentActivity {
}
