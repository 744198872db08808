/*
 * Integer constants for the two client Stt types, static as 0 and dynamic as 1.
 */
package com.yy.android.udbopensdk.entity;

/**
 * 客户端Stt类型
 */
public class Stt {
    public static final int staticStt = 0;
    public static final int dynamicStt = 1;
}
