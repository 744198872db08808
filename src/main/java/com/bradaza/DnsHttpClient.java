/*
 * Static helpers for HTTP and device state. httpGet fetches a URL body with short timeouts and
 * optional headers, and reportRequest fires a GET whose response is ignored. getIspName maps the
 * SIM operator code to the same ISP label strings DnsCache picks servers by, and getNetworkType
 * classifies the active connection. The probe URL arrays and currentIsp are shared static state.
 * Failures come back as return values rather than thrown exceptions: null from httpGet on I/O
 * errors, and the unknown values from the two classifiers.
 */
package com.bradaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class DnsHttpClient {

    /**
     * Log tag also used by DnsCache and IspWatcher.
     */
    public static String TAG = "bradaza";
    public static String[] defaultProbeUrls = {
        "http://203.0.113.1:15189/ip.php",
        "http://203.0.113.2:15189/ip.php",
        "http://203.0.113.3:15189/ip.php",
        "http://203.0.113.4:15189/ip.php",
        "http://203.0.113.5:15189/ip.php"};

    public static String[] secondProbeUrls = {
        "http://203.0.113.6:15189/ip.php",
        "http://203.0.113.7:15189/ip.php"
    };
    public static String[] thirdProbeUrls = {
        "http://203.0.113.8:15189/ip.php",
    };
    public static String[] fourthProbeUrls = {
        "http://203.0.113.9:15189/ip.php",
        "http://203.0.113.10:15189/ip.php",
    };
    
    
    /**
     * Atomic, so threads can swap the value without locking; Base64.DEFAULT appends a line break
     * to the encoded text.
     */
    public static AtomicReference<String> currentIsp = new AtomicReference<String>(
            Base64.encodeToString("unknown".getBytes(), Base64.DEFAULT));

    // Network types reported by getNetworkType
    public static enum NetworkType {
        /**
         * DISCONNECTED means no usable active network. UNKNOW covers links that are neither Wi-Fi
         * nor mobile, unmapped mobile subtypes, and lookups that could not run.
         */
        NETTYPE_DISCONNECTED, // network disconnected
        NETTYPE_UNKNOW, // unknown network
        NETTYPE_WIFI, // WIFI
        NETTYPE_2G, // 2G
        NETTYPE_3G, // 3G
        NETTYPE_4G, // 4G
    }
    ;

    /**
     * Joins concatUrl and envString with no separator, so envString must carry its own "?" or
     * path. Returns the body with "\n" after every line including the last, "" for an empty body,
     * or null on any IOException, which includes a malformed URL and connect or read timeouts.
     */
    @SuppressLint("NewApi")
    public static String httpGet(String concatUrl, String envString, HashMap<String, String> headers) {

        String result = "";
        HttpURLConnection conn = null;
        try {

            URL url = new URL(concatUrl + envString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            // Limits are 2000 ms to connect and 1500 ms of silence per read.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(1500);
            if (headers != null) {
                Set<String> headerNames = headers.keySet();
                if (headerNames != null) {
                    for (String headerName : headerNames) {
                        // Added rather than set, so a name that is already present gets a second
                        // value instead of being replaced.
                        conn.addRequestProperty(headerName, headers.get(headerName));
                    }
                }
            }

            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuffer buf = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                buf.append(line).append("\n");
            }
            br.close();
            result = buf.toString();
        }
        catch (IOException  e) {
            Log.i(TAG, "getHttpURLConnectionResult exception, time=" + System.currentTimeMillis() + " exception=" + e.toString());
            e.printStackTrace();
            result = null;
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Sends a GET to ip + "?" + params with 5 s timeouts. Calling getInputStream is what actually
     * sends the request; the body is never read, and any exception is printed and swallowed, so
     * the caller never sees a failure.
     */
    public static void reportRequest(String ip, String params) {
        HttpURLConnection conn = null;
        try {

            conn = (HttpURLConnection) new URL(new String(ip) + "?" + new String(params)).openConnection();
            if (conn == null) {
                Log.i(TAG, "fail to url.openConnection");
                return;
            }
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.getInputStream();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Matches the SIM's operator code against fixed lists. A null context, null operator, unlisted
     * code or any exception yields "ISP_UNKNWON", and the JiaoYuWang label that DnsCache also
     * handles is never returned.
     */
    public static String getIspName(Context ctx) {
        String ISP_LianTong = "ISP_LianTong";
        String ISP_DianXin = "ISP_DianXin";
        String ISP_YiDong = "ISP_YiDong";
        String ISP_UNKNWON = "ISP_UNKNWON";
        String ISP = ISP_UNKNWON;

        if (ctx != null) {
            try {
                TelephonyManager manager = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);

                String operator = manager.getSimOperator();

                if (operator != null) {
                    if (operator.equals("46000") || operator.equals("46002")
                            || operator.equals("46007")
                            || operator.equals("46020")) {
                        ISP = ISP_YiDong;
                    } else if (operator.equals("46001") || operator.equals("46006")) {
                        ISP = ISP_LianTong;
                    } else if (operator.equals("46003") || operator.equals("46005")) {
                        ISP = ISP_DianXin;
                    }
                }
            }
            catch (Exception e) {
                Log.e("bradaza", "getISP() exception:" + e.getMessage());
            }
        }
        return ISP;
    }

    /**
     * Returns UNKNOW for a null context or missing ConnectivityManager, and DISCONNECTED when
     * there is no active network or it is unavailable or not connected. Otherwise it returns Wi-Fi
     * or a mobile generation taken from the subtype. An exception is logged, and the value set so
     * far is returned.
     */
    public static NetworkType getNetworkType(Context ctx) {
        NetworkType type = NetworkType.NETTYPE_UNKNOW;

        if (ctx != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (null == cm) {
                    return type;
                }

                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni == null) {
                    return NetworkType.NETTYPE_DISCONNECTED;
                }

                if (!ni.isAvailable() || !ni.isConnected()) {
                    return NetworkType.NETTYPE_DISCONNECTED;
                }

                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = NetworkType.NETTYPE_WIFI;
                } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Subtypes not listed here, including newer generations, fall through to
                    // UNKNOW.
                    switch (ni.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN: {
                            type = NetworkType.NETTYPE_2G;
                            break;
                        }

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP: {
                            type = NetworkType.NETTYPE_3G;
                            break;
                        }

                        case TelephonyManager.NETWORK_TYPE_LTE: {
                            type = NetworkType.NETTYPE_4G;
                            break;
                        }

                        default:
                            type = NetworkType.NETTYPE_UNKNOW;
                    }
                } else {
                    type = NetworkType.NETTYPE_UNKNOW;
                }
            }
            catch (Exception e) {
                Log.e("bradaza", "getNetworkType() exception:" + e.getMessage());
            }
        }

        return type;
    }
}
