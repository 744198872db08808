/*
 * Marker type for results; its code description is empty unless an implementation overrides it.
 */
package com.yy.android.udbopensdk.callback;

public interface IUdbResult {
    default String getResCodeInfo() { return ""; }

}
