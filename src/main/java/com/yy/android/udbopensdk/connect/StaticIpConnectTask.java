/*
 * Tries candidate addresses one at a time on the calling thread and hands the first open socket to
 * the listener. Candidates are parsed, filtered and deduplicated, and any already known as bad are
 * moved to the back. With candidates A, B and C, and A marked bad, the order becomes B, C, A.
 * Outcomes go through the listener, and onSubThreadEnd is called once the loop stops.
 */
package com.yy.android.udbopensdk.connect;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 依次连接给定的 ip:port（去掉排除列表中的，坏 ip 排到最后），直到连上或不再需要连接
 */
class StaticIpConnectTask implements Runnable {
	private static final int DEFAULT_CONNECT_TIMEOUT = 20000;
	SocketConnect.ConnectListener listener;
	String appKey;
	String[] ips;
	String[] excludedAddrs;
	int connectTimeout;

	public StaticIpConnectTask(SocketConnect.ConnectListener listener, String appKey, String[] ips,
			String[] excludedAddrs, Integer connectTimeout) {
		this.listener = listener;
		this.appKey = appKey;
		this.ips = ips;
		this.excludedAddrs = excludedAddrs;
		// A null timeout means 20000 ms.
		this.connectTimeout = connectTimeout == null ? DEFAULT_CONNECT_TIMEOUT : connectTimeout;
	}

	/** 候选地址 */
	protected List<String> candidates() {
		return ips == null ? new ArrayList<String>() : Arrays.asList(ips);
	}

	@Override
	public void run() {
		ArrayList<IPinfo> list = new ArrayList<IPinfo>();
		List<String> excluded = excludedAddrs == null ? new ArrayList<String>() : Arrays.asList(excludedAddrs);
		for (String ip : candidates()) {
			IPinfo info = IPinfo.getIPinfo(ip);
			// Exclusion compares the raw candidate string, while duplicates are judged by IPinfo
			// equality. Unparsable entries yield null and are skipped.
			if (info != null && !excluded.contains(ip) && !list.contains(info)) {
				list.add(info);
			}
		}
		for (IPinfo bad : BadIPManager.getIPList()) {
			if (list.remove(bad)) {
				list.add(bad);
			}
		}
		// needConnecting is checked before each attempt, so the loop stops as soon as the listener
		// no longer wants a socket.
		for (int i = 0; i < list.size() && listener.needConnecting(); i++) {
			IPinfo info = list.get(i);
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(info.ip, info.port), connectTimeout);
			} catch (Exception e) {
				// A failed address is dropped from the best-address record before the next
				// candidate is tried.
				SocketConnect.INSTANCE.removeBestIpPort(info.toString());
				listener.onSubConnectFailed(appKey + ":" + info + ":" + e.getMessage());
				continue;
			}
			// Checked again because the connect call can block for up to connectTimeout. If the
			// socket is no longer wanted, it is closed instead of handed over.
			if (listener.needConnecting()) {
				listener.onConnected(socket, info.toString(), appKey);
			} else {
				try {
					socket.close();
				} catch (Exception ig) {
				}
			}
			// Only the first successful connection is used.
			break;
		}
		listener.onSubThreadEnd();
	}
}
