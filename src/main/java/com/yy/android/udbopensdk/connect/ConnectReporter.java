/*
 * Builds text descriptions of connection attempts and maps error messages to ConnectErr codes. A
 * description has the form "domain-port", and on failure "-proxy-ip-port" is added when a proxy IP
 * is given. ConnectErr lists negative codes for handshake failures and positive codes named after
 * socket errno values. findError picks a code by searching the message for a constant's name.
 */
package com.yy.android.udbopensdk.connect;

import android.text.TextUtils;

public class ConnectReporter {

    private static final String TAG = "ConnectReporter";
    
    /**
     * 上报连接短域名
     */
    public void reportSuccess(String shortDomain, int port, long costTime) {
        // For example, domain "abc" and port 8080 give "abc-8080".
        StringBuilder info = new StringBuilder(shortDomain);
        info.append("-").append(port);
    }

    /**
     * 短域名连接wan上报
     */
    public void reportFail(String shortDomain, int port, String errmsg,
                           String proxyIp, int proxyPort) {
        StringBuilder info = new StringBuilder(shortDomain);
        info.append("-").append(port);
        // An empty or null proxy IP adds no proxy segment.
        if (!TextUtils.isEmpty(proxyIp)) {
            info.append("-proxy-").append(proxyIp).append("-").append(proxyPort);
        }

        ConnectErr.findError(errmsg);
    }

    /**
     * 短域名连接wan上报
     */
    public void reportFail(String shortDomain, int port, String errmsg) {
        // Overload without a proxy: passing null and 0 leaves out the proxy segment.
        reportFail(shortDomain, port, errmsg, null, 0);
    }

    /**
     * Negative values mark internal handshake failures; positive values match errno numbers of the
     * same names.
     */
    public static enum ConnectErr {
        RSADECRYPTFAIL(-4),
        PARSEKEYFAIL(-3),
        NOPROTO(-2),
        UNKNOWN(-1),
        EAGAIN(11),
        EINVAL(22),
        EPIPE (32),
        ENETDOWN(100),
        ENETUNREACH(101),
        ENETRESET(102),
        ECONNABORTED(103),
        ECONNRESET(104),
        ENOBUFS(105),
        EISCONN(106),
        ENOTCONN(107),
        ESHUTDOWN(108),
        ETOOMANYREFS(109),
        ETIMEDOUT(110),
        ECONNREFUSED(111),
        EHOSTDOWN(112),
        EHOSTUNREACH(113);

        private int mErrno;
        ConnectErr(int err) {
            mErrno = err;
        }

        public int errno() {
            return mErrno;
        }

        /**
         * Checks constants in declaration order and returns the first one with a positive code
         * whose name appears in the message. For example, "connect failed: ECONNREFUSED" gives
         * ECONNREFUSED (111). Negative-code constants are never matched by name, and UNKNOWN is
         * the fallback.
         */
        public static ConnectErr findError(String errmsg) {
            for (ConnectErr err : ConnectErr.values()) {
                if (err.errno() > 0 && errmsg.indexOf(err.name()) != -1) {
                    return err;
                }
            }
            return UNKNOWN;
        }
    }
}
