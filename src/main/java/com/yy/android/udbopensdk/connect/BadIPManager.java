/*
 * Keeps a process-wide list of IP strings that is persisted through CurrentIpStore, with every
 * method synchronized on the class. init replaces the list with the stored copy. add moves an
 * existing IP to the end and saves; remove saves only when something was removed. getIPList turns
 * each entry into an IPinfo and drops those that give null.
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.store.CurrentIpStore;

import java.util.ArrayList;

public class BadIPManager {

    private static ArrayList<String> badIplist = new ArrayList<>();
    public synchronized static void init() {
        badIplist = CurrentIpStore.load();
    }


    public synchronized static void add(String ip) {
        // Removing first keeps each IP once and moves a repeat to the end of the list.
        if (badIplist.contains(ip)) {
            badIplist.remove(ip);
        }

        badIplist.add(ip);
        CurrentIpStore.save(badIplist);
    }

    // 已经加入过黑名单，则从黑名单移除
    public synchronized static void remove(String ip) {
        if (badIplist.contains(ip)) {
            badIplist.remove(ip);
            CurrentIpStore.save(badIplist);
        }
    }

    /**
     * Builds a fresh list on each call; entries that IPinfo.getIPinfo rejects with null are left
     * out.
     */
    public synchronized static ArrayList<IPinfo> getIPList() {
        ArrayList<IPinfo> iPinfoArrayList = new ArrayList<>();
        for (String ip : badIplist) {
            IPinfo iPinfo = IPinfo.getIPinfo(ip);
            if (iPinfo != null) {
                iPinfoArrayList.add(iPinfo);
            }
        }
        return iPinfoArrayList;
    }
}
