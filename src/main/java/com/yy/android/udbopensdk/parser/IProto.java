/*
 * Contract for parsed protocol messages, which expose a URI value and a result code.
 */
package com.yy.android.udbopensdk.parser;

public interface IProto {

    Object getUri();

    int getResCode();
}
