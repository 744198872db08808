/*
 * Gathers network facts for playback statistics: a coarse connection class from the active
 * network, the device's DNS servers read reflectively from system properties, and delay, jitter
 * and packet loss parsed from the text output of the system ping command. All methods are static
 * and keep no state, so they can be called in any order. Each failure path yields 0, an empty list
 * or null rather than throwing.
 */
package com.d.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.media.player.ping.PingResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NetworkUtils {

    // 0 = none/unknown, 1 = Wi-Fi, 2 = 2G, 3 = 3G, 4 = 4G
    public static int getNetworkType(Context context)
    {
        // Every path that cannot determine a type returns 0, including when there is no
        // connectivity service or no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return 0;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return 0;
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        // Mobile subtypes outside the three lists below, and any network type other than Wi-Fi or
        // mobile, fall through to the final 0.
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            int subtype = networkInfo.getSubtype();
            if ((subtype == TelephonyManager.NETWORK_TYPE_CDMA) || (subtype == TelephonyManager.NETWORK_TYPE_GPRS) || (subtype == TelephonyManager.NETWORK_TYPE_EDGE)
                    || (subtype == TelephonyManager.NETWORK_TYPE_1xRTT))
                return 2;
            if ((subtype == TelephonyManager.NETWORK_TYPE_UMTS) || (subtype == TelephonyManager.NETWORK_TYPE_HSDPA) || (subtype == TelephonyManager.NETWORK_TYPE_HSPA)
                    || (subtype == TelephonyManager.NETWORK_TYPE_EVDO_A) || (subtype == TelephonyManager.NETWORK_TYPE_EVDO_0) || (subtype == TelephonyManager.NETWORK_TYPE_EVDO_B)
                    || (subtype == TelephonyManager.NETWORK_TYPE_HSUPA) || (subtype == TelephonyManager.NETWORK_TYPE_EHRPD) || (subtype == TelephonyManager.NETWORK_TYPE_HSPAP))
                return 3;
            if (subtype == TelephonyManager.NETWORK_TYPE_LTE)
                return 4;
        }
        return 0;
    }

    public static ArrayList<String> getDnsServers()
    {
        Class clazz = null;
        Method method = null;
        try
        {
            // SystemProperties is a hidden platform class, so it is reached by reflection; its
            // static get(String) is invoked below with a null receiver.
            clazz = Class.forName("android.os.SystemProperties");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        try
        {
            method = clazz.getMethod("get", new Class[] { String.class });
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        ArrayList<String> dnsServers = new ArrayList<String>();
        // Only two DNS properties are read, so the result holds at most two addresses, in property
        // order.
        String[] prop = new String[] { "net.dns1", "net.dns2" };
        int len = prop.length;
        String ipAddress = "";
        for (int i = 0; i < len; i++){
            try
            {
                ipAddress = (String)method.invoke(null, new Object[] { prop[i] });
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                // Resetting to null keeps the check below from reusing the previous property's
                // value after a failed lookup.
                ipAddress = null;
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                ipAddress = null;
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
                ipAddress = null;
            }

            // Empty and repeated values are dropped; if net.dns1 and net.dns2 are equal the list
            // has one entry, so callers index it by size.
            if ((ipAddress != null) && (!("".equals(ipAddress))) && (!(dnsServers.contains(ipAddress))))
                dnsServers.add(ipAddress);
        }
        return dnsServers;
    }

    public static PingResult pingHost(String host)
    {
        // An empty host returns null without running anything; a result is returned only when the
        // whole ping output is read without an exception.
        if (!("".equals(host)))
        {
            PingResult pingResult = new PingResult();
            pingResult.setAddress(host);
            // Five echo requests are sent, and the read loop blocks until the ping process closes
            // its output.
            String[] command = { "ping", "-c", "5", host };
            Process p = null;
            BufferedReader input = null;
            try
            {
                p = Runtime.getRuntime().exec(command);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = "";
                while (true)
                {
                    line = input.readLine();
                    if (line == null)
                        break;
                    // e.g. "5 packets transmitted, 5 received, 0% packet loss, ..."
                    if (line.contains("packet loss")){
                        int receivedIndex = line.indexOf("received");
                        int percentIndex = line.indexOf("%");
                        // The number starts 10 characters after "received" (the length of
                        // "received, "); for "5 packets transmitted, 5 received, 20% packet loss"
                        // the substring is "20", so packet loss is 20.
                        pingResult.setPacketLoss(Integer.parseInt(line.substring(10 + receivedIndex, percentIndex)));
                    }

                    // e.g. "rtt min/avg/max/mdev = a/b/c/d ms"
                    if ((!(line.contains("avg")) || !(line.contains("min")) || (!(line.contains("max")))))
                        continue;
                    // The 23-character prefix "rtt min/avg/max/mdev = " and the trailing " ms" are
                    // cut, leaving min/avg/max/mdev; for "10.2/15.6/20.9/3.1" delay is
                    // round(15.6)=16 and jitter is round(20.9)-round(10.2)=21-10=11.
                    int length = line.length();
                    String data = line.substring(23, length - 3);
                    String[] around = data.split("/");
                    pingResult.setDelay(Math.round(Float.parseFloat(around[1])));
                    pingResult.setJitter(Math.round(Float.parseFloat(around[2])) - Math.round(Float.parseFloat(around[0])));
                }

                Log.i("", "pingAddr=" + host + ",delay=" + pingResult.getDelay() + ",jitter=" + pingResult.getJitter() + ",packetloss=" + pingResult.getPacketLoss());
                return pingResult;

            }
            catch (Exception ex)
            {
                // Any failure while starting the process or parsing a line, such as a
                // NumberFormatException, discards partial results and returns null.
                Log.e("","get network info error");
                return null;
            }
            finally
            {
                // The reader is closed and the process destroyed on every path, including the
                // return after a successful parse.
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (p != null)
                    p.destroy();
            }
        }
        return null;
    }
}
