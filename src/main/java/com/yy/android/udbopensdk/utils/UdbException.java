/*
 * Checked exception the SDK throws, carrying only a message.
 */
package com.yy.android.udbopensdk.utils;

/**
 * udb统一的异常
 */
public class UdbException extends Exception {


    private static final long serialVersionUID = 1L;

    /**
     * 构造一个通用的UDBSDK异常。
     * @param msg 异常信息
     */
    public UdbException(String msg) {
        super(msg);
    }

}
