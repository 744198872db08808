/*
 * Resolves a host name to its addresses and tries them one at a time until a socket connects or
 * the listener stops wanting a connection. resolveCandidates builds the ordered candidate list,
 * and run walks that list, handing the first live socket to the listener together with its
 * "ip:port" text and the app key. An address that fails to connect is removed from SocketConnect's
 * best-address record. onSubThreadEnd is called once when the attempt ends, whether or not
 * anything connected.
 */
package com.yy.android.udbopensdk.connect;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;

class IpConnectTask implements Runnable {
	int port;
	String host;
	String appKey;
	String[] excludedAddrs = null;
	private final int connectTimeout = 20000;
	SocketConnect.ConnectListener listener;
	public IpConnectTask(SocketConnect.ConnectListener listener, String appKey, String host, int port, String[] excludedAddrs) {
		this.listener = listener;
		this.appKey = appKey;
		this.host = host;
		this.port = port;
		this.excludedAddrs = excludedAddrs;
	}
	
	/**
	 * 传入的参数是域名，首先resolve出所有的Ip地址，去除排除列表中的地址后
	 * 依次尝试连接，直到连接成功或不再需要连接
	 */
	@Override
	public void run() {
		ArrayList<IPinfo> ips = resolveCandidates();
		Socket socket = null;
		int n = ips.size();
		int i = 0;
		// needConnecting is checked before each try, so the task stops early once the listener no
		// longer wants a connection.
		while (listener.needConnecting() && i < n) {
			IPinfo info = ips.get(i);
			socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(info.ip, info.port), connectTimeout);
				// Checked again after the blocking connect, which can take up to 20 seconds. A
				// socket that is no longer wanted by then is closed below instead of being handed
				// over.
				if (listener.needConnecting()) {
					listener.onConnected(socket, info.toString(), appKey);
					break;
				}
			} catch (Exception e) {
				// remove bad ip from best list if need
				SocketConnect.INSTANCE.removeBestIpPort(info.toString());
				i++;
				continue;
			}
			// connected, but no longer needed
			try {
				socket.close();
			} catch (Exception ig) {}
			break;
		}
		
		listener.onSubThreadEnd();
	}

	/**
	 * 获取去除排除地址后的Ip列表，坏Ip排到最后
	 * @return 一个Ip列表
	 */
	private ArrayList<IPinfo> resolveCandidates() {
		ArrayList<IPinfo> list;
		try {
			InetAddress[] addrs = InetAddress.getAllByName(host);
			HashSet<String> all = new HashSet<String>();
			if (all != null) {
				for (InetAddress addr : addrs) {
					if (!"127.0.0.1".equals(addr.getHostAddress())) {
						all.add(addr.getHostAddress() + ":" + port);
					}
				}
			}
			if (excludedAddrs != null) {
				for (String addr : excludedAddrs) {
					all.remove(addr);
				}
			}
			list = new ArrayList<IPinfo>();
			// HashSet iteration order is unspecified, so the order of the candidates that are not
			// on the bad list is not fixed.
			for (String s : all) {
				IPinfo iPinfo = IPinfo.getIPinfo(s);
                if(iPinfo!=null){
                    list.add(iPinfo);
                }
			}
			// Bad addresses are moved to the end rather than dropped, so they are still tried
			// last. For example, candidates [A, B, C] with B on the bad list become [A, C, B].
			ArrayList<IPinfo> badip=BadIPManager.getIPList();
			int size=badip.size();
			for(int i=0;i<size;i++){
                IPinfo ipinfo=badip.get(i);
                if(list.contains(ipinfo)){
                    list.remove(ipinfo);
                    list.add(ipinfo);
				}
			}
		} catch (UnknownHostException e) {
			// A host that cannot be resolved gives an empty list, so run makes no attempt and only
			// reports the end.
			list = new ArrayList<IPinfo>();
		}
		return list;
	}

}
