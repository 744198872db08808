/*
 * Variant of StaticIpConnectTask whose candidates come from a shared server list, grouped by
 * network type, instead of a fixed array.
 */
package com.yy.android.udbopensdk.connect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接服务器列表（releaseUrl 按网络类型下发）中的地址；列表还没取到时先取一次
 */
class ServerIpConnectTask extends StaticIpConnectTask {
	/** 网络类型 -> 服务器列表 */
	static final ConcurrentHashMap<String, ArrayList<IPinfo>> ipCache = new ConcurrentHashMap<String, ArrayList<IPinfo>>();
	String url;

	public ServerIpConnectTask(SocketConnect.ConnectListener listener, String appKey, String url, String[] excludedAddrs) {
		super(listener, appKey, null, excludedAddrs, null);
		this.url = url;
	}

	@Override
	protected List<String> candidates() {
		// When nothing is cached yet, the list refresh runs synchronously on this thread, so the
		// first connection waits for it.
		if (ipCache.isEmpty()) {
			new UpdateIPListRunnable().run();
		}
		List<String> list = new ArrayList<String>();
		// Addresses of every network type are merged, not only the current one. Duplicates are
		// dropped later, in run.
		for (ArrayList<IPinfo> infos : ipCache.values()) {
			for (IPinfo info : infos) {
				list.add(info.toString());
			}
		}
		return list;
	}
}
