/*
 * Singleton holding the SDK's app id, fixed version strings and debug server settings. Only the
 * app id can change through this type. setRcvTimeOut writes straight through to a static field of
 * SocketThread, so the receive timeout is shared by every connection and is not stored here.
 */
package com.yy.android.udbopensdk;

import com.yy.android.udbopensdk.connect.SocketThread;

/**
 * SDK 配置：应用 appId、版本号、接收超时；调试时直连的服务器地址
 */
public enum UdbConfig {
	INSTANCE;

	/**
	 * Empty until setAppId runs. Requests copy it when they are built.
	 */
	private String appId = "";
	private int verInt = 1;
	private String verStr = "1.0.0";
	private String verProto = "2.0";
	private String verUDB = "2";
	private boolean debug = false;
	private String debugAddress = "lgmob.example";
	private int debugPort = 80;
	private boolean report = false;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** 等待服务器回包的最长时间（毫秒） */
	public void setRcvTimeOut(int millis) {
		SocketThread.MAX_INTERVAL = millis;
	}

	public int getVerInt() {
		return verInt;
	}

	public String getVerStr() {
		return verStr;
	}

	public String getVerProto() {
		return verProto;
	}

	public String getVerUDB() {
		return verUDB;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getDebugAddress() {
		return debugAddress;
	}

	public int getDebugPort() {
		return debugPort;
	}

	/** 是否上报登录诊断数据 */
	public boolean isReport() {
		return report;
	}
}
