/*
 * Sends diagnostic reports about the device, SDK settings and request outcomes to one fixed report
 * endpoint, each on a new background thread. Report_new builds a "msg={...}" body by string
 * concatenation and posts it as raw bytes, whether or not UdbConfig's report flag is set.
 * jni_report, loginReport and loginReport_alluser build a JSONObject only when that flag is on,
 * then pass its text to httpproxy, which form-encodes it as one "msg" parameter. Every send is
 * fire-and-forget: callers never see the result, Report_new only logs the status or exception, and
 * httpproxy drops errors.
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.CommonUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DataReport {
	private static final String TAG = DataReport.class.getSimpleName();
	private static final String REPORT_URL = "http://lgreport.example/err_feedback.php";

	/**
	 * Each field is written as "name":"value", with the value quoted even when it is a number.
	 * Values are appended as they are, so a null String argument shows up as the text null.
	 */
	public static void Report_new(String uri, long msgid, long sendTime,
			long revTime, String uid, String passport, String staticType,
			String dtype, String resultCode, String errMsg, String serverIP) {
		final StringBuilder builder = new StringBuilder();
		// The body starts with the literal "msg=" and is sent below as raw bytes, not
		// form-encoded, unlike the JSON reports that go through httpproxy.
		builder.append("msg={");
		builder.append("\"platform\":\"");
		builder.append("Android");
		builder.append("\",");

		builder.append("\"deviceid\":\"");
		builder.append(CommonUtils.getImei());
		builder.append("\",");

		builder.append("\"model\":\"");
		builder.append(CommonUtils.getDeviceModel());
		builder.append("\",");

		builder.append("\"screen\":\"");
		builder.append(CommonUtils.getScreenSize(OpenUdbSdk.INSTANCE.getContext()));
		builder.append("\",");

		builder.append("\"board\":\"");
		builder.append(CommonUtils.getDeviceBoard());
		builder.append("\",");

		builder.append("\"cpuabi\":\"");
		builder.append(CommonUtils.getDeviceCPUABI());
		builder.append("\",");

		builder.append("\"kernel\":\"");
		builder.append(CommonUtils.getKernelVersion());
		builder.append("\",");

		builder.append("\"osversion\":\"");
		builder.append(CommonUtils.getOSVersion());
		builder.append("\",");
		
		builder.append("\"sdkversion\":\"");
		builder.append(UdbConfig.INSTANCE.getVerStr());
		builder.append("\",");
		
		builder.append("\"appversion\":\"");
		builder.append(CommonUtils.getVersionName());
		builder.append("\",");
		
		builder.append("\"appid\":\"");
		builder.append(UdbConfig.INSTANCE.getAppId());
		builder.append("\",");
		
		builder.append("\"uri\":\"");
		builder.append(uri);
		builder.append("\",");
		
		builder.append("\"cli_ver\":\"");
		builder.append(UdbConfig.INSTANCE.getVerStr());
		builder.append("\",");
		
		builder.append("\"udb_ver\":\"");
		builder.append(UdbConfig.INSTANCE.getVerUDB());
		builder.append("\",");
		
		builder.append("\"linkid\":\"");
		builder.append(msgid);
		builder.append("\",");
		
		builder.append("\"sendtime\":\"");
		builder.append(sendTime);
		builder.append("\",");
		
		builder.append("\"revtime\":\"");
		builder.append(revTime);
		builder.append("\",");
		
		builder.append("\"uid\":\"");
		builder.append(uid);
		builder.append("\",");
		
		builder.append("\"passport\":\"");
		// A null or empty passport falls back to the OpenUdbSdk curruser field.
		if (passport == null || passport.length() == 0) {
			builder.append(OpenUdbSdk.INSTANCE.curruser);
		} else {
			builder.append(passport);
		}

		builder.append("\",");
		
		builder.append("\"logintype\":\"");
		// logintype is fixed at -1 for every report sent through this method.
		builder.append(-1);
		builder.append("\",");
		
		builder.append("\"statictype\":\"");
		builder.append(staticType);
		builder.append("\",");
		
		builder.append("\"dtype\":\"");
		builder.append(dtype);
		builder.append("\",");
		
		// an unknown result code may carry "code##reason" in the message
		if("-1".equals(resultCode) &&errMsg != null && errMsg.indexOf("##") > -1 ) {
			// Example: resultCode "-1" with errMsg "502##timeout" splits into ["502", "timeout"],
			// so rescode becomes "502" and reason becomes "timeout". With "502##", split drops the
			// trailing empty part, the length is 1, and both values stay unchanged. With
			// "a##b##c", only "a" and "b" are used.
			String[] p = errMsg.split("##");
			if(p.length > 1) {
				resultCode = p[0];
				errMsg = p[1];
			}
		}
		
		builder.append("\"rescode\":\"");
		builder.append(resultCode);
		builder.append("\",");
		
		builder.append("\"reason\":\"");
		builder.append(errMsg);
		builder.append("\",");
		
		builder.append("\"clientip\":\"");
		builder.append(CommonUtils.getLocalIpAddress());
		builder.append("\",");
		
		builder.append("\"serverip\":\"");
		builder.append(serverIP);
		builder.append("\",");
		
		builder.append("\"networktype\":\"");
		builder.append(CommonUtils.getNetworkType());
		builder.append("\"");
		
		builder.append("}");
		
		System.out.println("send 2 report..." + builder.toString());
		
		// The post runs on its own thread so that callers such as ConnectAttempt's outcome
		// handlers are not blocked by network I/O. The builder is final so the Runnable can read
		// it, and nothing changes it after this point.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(REPORT_URL);
				// String.getBytes() encodes with the platform default charset.
				httpPost.setEntity(new ByteArrayEntity(builder.toString()
						.getBytes()));
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(httpPost);
					// Only the status code is logged; the response body is never read.
					LogUtil.i(TAG, "DataReport response: %d ", httpResponse
							.getStatusLine().getStatusCode());
				} catch (ClientProtocolException e) {
					LogUtil.e(TAG, "DataReport ClientProtocolException ");
				} catch (IOException e) {
					LogUtil.e(TAG, "DataReport IOException ");
				}
			}
		}).start();

	}

	/**
	 * Builds nothing unless UdbConfig's report flag is on. Otherwise it makes a JSON record tagged
	 * env_info "ms1_creat_report" with the common device fields and each byte array as hex. Keys
	 * do not match argument names: fun goes under "appid", thirdbpartykey under "targetappid", b1
	 * under "s1", lst under "ms1" and seechara under "seed".
	 */
	public static void jni_report(final int usersize, final int ms0size,
			final String fun, final String thirdbpartykey,
			final long passportUid, final byte[] sessionkey,
			final byte[] sessionkey2, final byte[] b1, final byte[] ms0,
			final int ver, final byte[] seechara, final int status,
			final String c_nonce, final byte[] lst) {
		if (UdbConfig.INSTANCE.isReport()) {
			JSONObject objects = new JSONObject();
			try {
				objects.put("platform", "Android");

				objects.put("osversion", CommonUtils.getImei());

				objects.put("osversion", CommonUtils.getOSVersion());

				objects.put("sdkversion", UdbConfig.INSTANCE.getVerStr());

				objects.put("appversion", CommonUtils.getVersionName());

				objects.put("cli_ver", UdbConfig.INSTANCE.getVerStr());

				objects.put("udb_ver", UdbConfig.INSTANCE.getVerUDB());

				objects.put("clientip", CommonUtils.getLocalIpAddress());

				objects.put("networktype", CommonUtils.getNetworkType());

				objects.put("env_info", "ms1_creat_report");

				objects.put("appid", fun);

				objects.put("targetappid", thirdbpartykey);

				// yyuid is stored as a JSON number here, while loginReport stores it as a string.
				objects.put("yyuid", passportUid);

				objects.put("sessionkey", CommonUtils.bytes2HexString(sessionkey));

				objects.put("seeiionkey2", CommonUtils.bytes2HexString(sessionkey2));

				objects.put("s1", CommonUtils.bytes2HexString(b1));

				objects.put("usersize", usersize);

				objects.put("ms0size", ms0size);

				objects.put("ms0", CommonUtils.bytes2HexString(ms0));

				objects.put("ms1", CommonUtils.bytes2HexString(lst));

				objects.put("ver", ver);

				objects.put("seed", CommonUtils.bytes2HexString(seechara));

				objects.put("status", status);

				objects.put("c_nonce", c_nonce);
			
				// Any JSONException from a put lands in the catch below, so the whole report is
				// skipped rather than sent partly filled.
				httpproxy(objects.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * Same flag check and common fields as jni_report, followed by the caller's env_info, account
	 * ids, the server ms0 bytes as hex, and the raw request and response texts.
	 */
	public static void loginReport(String envInfo,
			String passportName, String yyuid, byte[] ser_ms0,
			String status, String request, String response) {
		if (UdbConfig.INSTANCE.isReport()) {
			JSONObject objects = new JSONObject();
			try {
				objects.put("platform", "Android");

				objects.put("osversion", CommonUtils.getImei());

				objects.put("osversion", CommonUtils.getOSVersion());

				objects.put("sdkversion", UdbConfig.INSTANCE.getVerStr());

				objects.put("appversion", CommonUtils.getVersionName());

				objects.put("cli_ver", UdbConfig.INSTANCE.getVerStr());

				objects.put("udb_ver", UdbConfig.INSTANCE.getVerUDB());

				objects.put("clientip", CommonUtils.getLocalIpAddress());

				objects.put("networktype", CommonUtils.getNetworkType());

				objects.put("env_info", envInfo);

				objects.put("yyuid", yyuid);

				objects.put("passport", passportName);

				objects.put("ms0", CommonUtils.bytes2HexString(ser_ms0));

				objects.put("status", status);

				// Android's JSONObject.put removes the key when the value is null, so null String
				// arguments such as a missing response are left out of the report instead of being
				// sent as null.
				objects.put("response", response);

				objects.put("request", request);
				
				httpproxy(objects.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return;
	}
	
	/**
	 * Sends all accounts in one report under env_info "userlist". The list must not be null: the
	 * loop would throw a NullPointerException, which the JSONException handler does not catch.
	 */
	public static void loginReport_alluser(List<AccountData> list) {
		if (UdbConfig.INSTANCE.isReport()) {
			JSONObject objects = new JSONObject();
			try {
				objects.put("platform", "Android");

				objects.put("osversion", CommonUtils.getImei());

				objects.put("osversion", CommonUtils.getOSVersion());

				objects.put("sdkversion", UdbConfig.INSTANCE.getVerStr());

				objects.put("appversion", CommonUtils.getVersionName());

				objects.put("cli_ver", UdbConfig.INSTANCE.getVerStr());

				objects.put("udb_ver", UdbConfig.INSTANCE.getVerUDB());

				objects.put("clientip", CommonUtils.getLocalIpAddress());

				objects.put("networktype", CommonUtils.getNetworkType());

				objects.put("env_info", "userlist");
				// Keys are numbered from zero, so three accounts give yyuid0, yyuid1 and yyuid2,
				// each holding that AccountData's toString text. An empty list sends only the
				// common fields.
				int index = 0;
				for(AccountData data : list) {
					objects.put("yyuid" + index, data.toString());
					index ++;
				}
				
				httpproxy(objects.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * Posts msg on a new thread as a UTF-8 form with the single parameter msg, so the server gets
	 * the same "msg=" shape as Report_new, but percent-encoded. Any exception is swallowed, and
	 * the response is never examined.
	 */
	private static void httpproxy(final String msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				List<BasicNameValuePair> parameters = new LinkedList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("msg", msg));
				try {
					HttpPost httppost = new HttpPost(REPORT_URL);
					httppost.setEntity(new UrlEncodedFormEntity(parameters,
							"utf-8"));
					httpclient.execute(httppost);
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
