/*
 * Static storage for the login SDK. The current server address, the bad-address list and the
 * per-network server lists go into one SharedPreferences file. The per-yyuid prefix and the
 * counter are kept through DbUtils. The preference methods read the context from
 * OpenUdbSdk.INSTANCE on every call, so that context must be set first.
 */
package com.yy.android.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.db.DbUtils;
import com.yy.android.udbopensdk.entity.Info;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 登录 SDK 的本地存储：上次连上的服务器、坏 ip 列表、服务器列表，
 * 以及每个 yyuid 的会话前缀（服务器下发的 callbackData）和一次性口令计数
 */
public class CurrentIpStore {
	private static final String PREFS = "udb_ip_store";
	private static final String KEY_CURRENT = "current_ip";
	private static final String KEY_BAD = "bad_ips";

	private static SharedPreferences prefs() {
		return OpenUdbSdk.INSTANCE.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 上次连上的服务器 ip:port */
	public static String get() {
		// Returns an empty string when nothing has been saved.
		return prefs().getString(KEY_CURRENT, "");
	}

	public static void setCurrentIp(String ip) {
		prefs().edit().putString(KEY_CURRENT, ip).apply();
	}

	/** 坏 ip 列表 */
	public static ArrayList<String> load() {
		String ips = prefs().getString(KEY_BAD, "");
		ArrayList<String> list = new ArrayList<String>();
		// The list is stored as a comma-joined string, so it round-trips only entries that contain
		// no comma. Nothing stored gives an empty list.
		if (!TextUtils.isEmpty(ips)) {
			list.addAll(Arrays.asList(ips.split(",")));
		}
		return list;
	}

	public static void save(ArrayList<String> badIps) {
		prefs().edit().putString(KEY_BAD, TextUtils.join(",", badIps)).apply();
	}

	/** 某种网络下的服务器列表（服务器原样返回的 json） */
	public static void save(String networkType, String json) {
		// Each network type has its own key, so saving the list for one network leaves the others
		// untouched.
		prefs().edit().putString("server_list_" + networkType, json).apply();
	}

	/** 登录后服务器下发的 callbackData，作为该 yyuid 的会话前缀 */
	public static void save(Context context, String callbackData, String yyuid) {
		DbUtils.updateInfoCB(yyuid, callbackData);
	}

	public static String getPrefix(Context context, String yyuid) {
		Info info = DbUtils.getInfo(yyuid);
		// Returns an empty string when the yyuid has no record or the record has no callback.
		return info == null || info.getCallback() == null ? "" : info.getCallback();
	}

	/** 该 yyuid 的一次性口令计数，每取一次加一 */
	public static long getCounter(Context context, String yyuid) {
		Info info = DbUtils.getInfo(yyuid);
		if (info == null) {
			return 0;
		}
		// Returns the value from before the increment: a stored 5 returns 5 and stores 6. An
		// unknown yyuid returns 0 and stores nothing. The read and the write are two separate
		// database calls.
		DbUtils.updateInfoIndex(yyuid, info.getIndex() + 1);
		return info.getIndex();
	}
}
