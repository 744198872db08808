/*
 * Listens for connectivity broadcasts, and on a change that still has an active network, clears
 * the DnsCache's resolved records on a background thread. The running flag gates the clearing, and
 * lock serializes clears so two quick changes do not run them at once.
 */
package com.bradaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class IspWatcher {

    private BradaZa dnsManager = null;

    /**
     * A fresh Integer instance rather than a cached boxed value, so no other code shares this
     * monitor.
     */
    private Integer lock = new Integer(0);
    private AtomicBoolean running = new AtomicBoolean(false);


    IspWatcher(BradaZa manager) {
        this.dnsManager = manager;
    }

    /**
     * Null when there is no context, no ConnectivityManager or no active network.
     */
    public static NetworkInfo activeNetworkInfo(Context ctx) {
        NetworkInfo ni = null;
        if (ctx == null) {
            return null;
        }

        // First, get ConnectivityManager
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            ni = cm.getActiveNetworkInfo();
        }

        return ni;
    }
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // When connectivity change action is received
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                // Get NetworkInfo corresponding to current network state
                NetworkInfo ni = activeNetworkInfo(context);
                if (ni == null) {
                    return;
                }

                Log.i(DnsHttpClient.TAG, " this is main thread??, tid=" + Thread.currentThread().getId());

                // Checked before spawning and again inside the lock, so a flag cleared while the
                // thread was starting still stops the clear; the work itself runs off the
                // broadcast callback thread.
                if (running.get())
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {

                                if (running.get()) {
                                    dnsManager.getDnsCache().onNetStateChanged();
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    };
}
