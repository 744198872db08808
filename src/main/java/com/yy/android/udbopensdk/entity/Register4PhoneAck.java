/*
 * Result of a phone-number registration: a result code and reason, a sequence string, and on
 * success the yyuid, yy id and passport name. Each instance builds its own HashMap from the five
 * known codes to descriptions. getResCodeInfo looks up resCode there and returns a fixed
 * unknown-result text for any other code. resCode stays 0, which is SUCCESS, until it is assigned.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册结果
 * 
 */
public class Register4PhoneAck implements IUdbResult {

    public static final int SUCCESS = 0; // 注册成功
    public static final int SMSCODE_FAIL = 7; // 下发短信验证码失败
    public static final int RE_REGISTER = 14; // 账户已经被注册
    public static final int RE_SMSCODEERROR = 11; // 短信验证码错误
    public static final int RE_SMSREPEATTOOMUCH = 12; // 短信验证码重复提交次数过多

    /**
     * Per instance, unlike the static tables in the login acks, so every object carries its own
     * five entries.
     */
    private Map<Integer, String> resCodeInfos = new HashMap<Integer, String>();

    public String strSeq = "null"; // 包序列号
    public String reason = "null"; // 返回码的描述信息
    public int resCode;// 结果码

    public long yyuid; // 通行证号
    public long yyid; // yy id
    public String passport; // 通行证名字
    public String ms0;

    public Register4PhoneAck() {
        resCodeInfos.put(SUCCESS, "成功");
        resCodeInfos.put(SMSCODE_FAIL, "下发短信验证码失败");
        resCodeInfos.put(RE_REGISTER, "账户已经被注册");
        resCodeInfos.put(RE_SMSCODEERROR, "短信验证码错误");
        resCodeInfos.put(RE_SMSREPEATTOOMUCH, "短信验证码重复提交次数过多");
    }

    public String getResCodeInfo() {
        // resCode is autoboxed to an Integer key, and a missing key gives null, which isEmpty
        // accepts; for example, resCode 13 has no entry and yields the fallback.
        String desc = resCodeInfos.get(resCode);
        if (TextUtils.isEmpty(desc)) {
            desc = "未知结果";
        }
        return desc;
    }
}
