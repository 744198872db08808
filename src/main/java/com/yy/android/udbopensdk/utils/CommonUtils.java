/*
 * Static helpers shared by the SDK: byte and hex conversion, SHA-1, device and network queries,
 * and encryption of account lists exchanged with other apps. Queries that need a Context take it
 * from OpenUdbSdk, so the SDK must hold a context before they are called. Account exchange runs
 * each field through EncryptUtils with one fixed seed. Numbers are turned into strings on the way
 * out and parsed back on the way in.
 */
package com.yy.android.udbopensdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.TransferAccount;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonUtils {
	/** 与其他 app 交换账号时的加密种子 */
	private static final String TRANSFER_SEED = "udb_transfer";

	private static Context context() {
		return OpenUdbSdk.INSTANCE.getContext();
	}

	public static String GetPeerIP(Socket socket) {
		// An unconnected socket has no address and yields an empty string.
		return socket.getInetAddress() == null ? "" : socket.getInetAddress().getHostAddress();
	}

	public static int GetPeerPort(Socket socket) {
		return socket.getPort();
	}

	public static String byteToString(byte[] data) {
		return byteToString(data, "UTF-8");
	}

	public static String byteToString(byte[] data, String charset) {
		// Null maps to an empty string rather than an exception.
		if (data == null) {
			return "";
		}
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default charset.
			return new String(data);
		}
	}

	public static String bytes2HexString(byte[] data) {
		StringBuilder builder = new StringBuilder();
		if (data != null) {
			for (byte b : data) {
				// Masking with 0xff keeps the byte unsigned, so -1 prints as FF and 10 as 0A. A
				// null array gives an empty string.
				builder.append(String.format("%02X", b & 0xff));
			}
		}
		return builder.toString();
	}

	public static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			// Always 40 lowercase hex characters, since SHA-1 produces 20 bytes.
			return bytes2HexString(digest).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 and UTF-8 are required on every Java platform, so these branches only rewrap
			// the checked exceptions.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 其他 app 传来的加密账号 */
	public static List<AccountData> decryptAccount(List<TransferAccount> accounts) {
		List<AccountData> result = new ArrayList<AccountData>();
		// A null list gives an empty result.
		if (accounts == null) {
			return result;
		}
		for (TransferAccount item : accounts) {
			AccountData data = new AccountData();
			data.accountName = decrypt(item.getName());
			data.pwd = decrypt(item.getPwd());
			data.last_loginTime = decrypt(item.getLastLoginTime());
			// Numeric fields go through toInt or toLong, so a field that does not decrypt to plain
			// digits becomes 0.
			data.last_loginType = toInt(decrypt(item.getLastLoginType()));
			data.logmsg = decrypt(item.getLogMsg());
			data.loginType = toInt(decrypt(item.getLoginType()));
			data.accountInfo = decrypt(item.getAccountInfo());
			data.yyUid = toLong(decrypt(item.getYyUid()));
			data.accessToken = decrypt(item.getAccessToken());
			data.mobilePhone = decrypt(item.getMobilePhone());
			data.yyid = toLong(decrypt(item.getYyId()));
			data.udbUid = toLong(decrypt(item.getUdbUid()));
			result.add(data);
		}
		return result;
	}

	/** 本 app 的账号，加密后交给其他 app */
	public static List<TransferAccount> encryptAccount(List<AccountData> accounts) {
		List<TransferAccount> result = new ArrayList<TransferAccount>();
		for (AccountData item : accounts) {
			TransferAccount account = new TransferAccount();
			account.name = encrypt(item.getAccount());
			account.pwd = encrypt(item.getPwd());
			account.lastLoginTime = encrypt(item.getLastLoginTime());
			// Numbers travel as decimal text. A negative value such as -1 comes back as 0, because
			// toInt accepts digits only.
			account.lastLoginType = encrypt(String.valueOf(item.getLastLoginType()));
			account.logMsg = encrypt(item.getLogMsg());
			account.loginType = encrypt(String.valueOf(item.getLoginType()));
			account.accountInfo = encrypt(item.getAccountInfo());
			account.yyUid = encrypt(String.valueOf(item.getYyUid()));
			account.accessToken = encrypt(item.getAccessToken());
			account.mobilePhone = encrypt(item.getMobilePhone());
			account.yyId = encrypt(String.valueOf(item.getYyId()));
			account.udbUid = encrypt(String.valueOf(item.getUdbUid()));
			result.add(account);
		}
		return result;
	}

	private static String encrypt(String value) {
		return EncryptUtils.encrypt(TRANSFER_SEED, value);
	}

	private static String decrypt(String value) {
		return EncryptUtils.decrypt(TRANSFER_SEED, value);
	}

	private static int toInt(String value) {
		// Only all-digit strings are parsed: "42" gives 42, while null, "" and "-3" give 0.
		return value != null && value.matches("[0-9]+") ? Integer.parseInt(value) : 0;
	}

	private static long toLong(String value) {
		return value != null && value.matches("[0-9]+") ? Long.parseLong(value) : 0;
	}

	public static String getDeviceBoard() {
		return Build.BOARD;
	}

	public static String getDeviceCPUABI() {
		return Build.CPU_ABI;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getKernelVersion() {
		return System.getProperty("os.version");
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 设备号：IMEI，读不到时用 ANDROID_ID */
	public static String getImei() {
		String imei = null;
		try {
			// Reading the device id without phone-state permission throws SecurityException. It is
			// swallowed so that the ANDROID_ID fallback runs.
			imei = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// no READ_PHONE_STATE
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null. Returns an empty string when neither source gives a value.
		return imei == null ? "" : imei;
	}

	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// Takes the first non-loopback 4-byte address, which is IPv4, in the order the
					// interfaces are listed. Any failure, or no match, gives an empty string.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no network interface
		}
		return "";
	}

	private static NetworkInfo activeNetwork() {
		return ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** "wifi"、"mobile" 或 "none" */
	public static String getNetworkType() {
		NetworkInfo info = activeNetwork();
		// No active network, or one that is not connected, counts as "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Every connected type other than Wi-Fi is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static String getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width before height, in pixels, for example 1080x1920.
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String getVersionName() {
		try {
			// Reads this app's own package info, and returns an empty string if it cannot be
			// found.
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
