/*
 * Login-state codes; an int field left at its default 0 equals Login.
 */
package com.yy.android.udbopensdk.entity;

public class LoginStatus {

    /*
    *  已经登陆
    * */
    public static  final int Login = 0;
    /*
    *  初始化状态 或者注销
    */
    public static  final int NotLogin = 1;
}
