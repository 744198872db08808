/*
 * Parses "host:port" text into ip and port, and compares values by their printed "ip:port" form.
 */
package com.yy.android.udbopensdk.connect;

public class IPinfo {

	public String ip;
	public int port;
	
	/**
	 * Returns null for null or colon-free input or a non-numeric port. It splits at the last
	 * colon, so "fe80::1:443" gives ip "fe80::1" and port 443.
	 */
	public static IPinfo getIPinfo(String info) {
		IPinfo ipinfo = null;
		if (info != null && info.contains(":")) {
			try {
				ipinfo = new IPinfo();
				ipinfo.ip = info.substring(0, info.lastIndexOf(":"));
				ipinfo.port = Integer.parseInt(info.substring(info.lastIndexOf(":") + 1));
			} catch (Exception e) {
				e.printStackTrace();
				ipinfo = null;
			}
		}
		return ipinfo;
	}
	
	public boolean isEmpty() {
		return ip == null || ip.length() <= 0;
	}
	
	@Override
	public String toString() {
		return ip + ":" + port;
	}

	@Override
	public boolean equals(Object o) {
		boolean same = false;
		if (o instanceof IPinfo) {
			IPinfo other = (IPinfo) o;
			same = this.toString().equals(other.toString());
		}
		return same;
	}
}
