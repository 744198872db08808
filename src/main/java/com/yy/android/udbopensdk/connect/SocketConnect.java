/*
 * Opens a socket to the login server by racing several connection tasks on their own threads,
 * hands the first socket to a SocketThread, and reports failure when every task has ended or a
 * timeout fires. connect first rejects a request whose repeat key was accepted within the last 60
 * seconds. It then creates a ConnectAttempt, a Handler on the calling thread that the tasks call
 * back through ConnectListener. Its AtomicBoolean lets only the first of success, all-tasks-failed
 * and timeout act; later outcomes close their socket or do nothing. If the calling thread had no
 * Looper, connect prepares one and blocks in Looper.loop() until that outcome quits it.
 */
package com.yy.android.udbopensdk.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yy.android.store.CurrentIpStore;
import com.yy.android.errors.ErrorMessages;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.callback.ISocketCallBack;

import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public enum SocketConnect {

	INSTANCE;

	private static final String TAG = "SocketConnect";
	protected static String releaseUrl = "http://rpt.example/ws/network.do";
	private static String releaseAddress = "lgmob.example";
	private static int releasePort = 80;

	public static boolean openhttpsdns = false;
	private static final int MSG_CONNECTTION_TIME_OUT = 8845;
	private static final int REPEAT_TIME_INTERVAL = 60; // 60秒内重复请求
	/**
	 * Seconds before the timeout message fires; with the default 60 the delay below is 60 * 1000 =
	 * 60000 ms.
	 */
	public int connnettimeout = REPEAT_TIME_INTERVAL;

	/**
	 * Maps a repeat key to the time in milliseconds of its last accepted request; in this class an
	 * entry is removed only when an attempt fails or times out.
	 */
	private ConcurrentHashMap<String, Long> connectMap = new ConcurrentHashMap<String, Long>();

	private AtomicReference<String> bestIp = new AtomicReference<String>();

	public void connect(ISocketParams pDatas, ISocketCallBack connectCallBack,
			long msgid) {
		// 防止进行某些不必要的重复请求, 进行重复判定
		if (isRepeatRequest(pDatas, connectCallBack)) {
			return;
		}

		// A Handler built with super() needs a Looper on the current thread, so one is prepared
		// here when missing and marked for quitting later.
		boolean tempLooper = false;
		if (Looper.myLooper() == null) {
			Looper.prepare();
			tempLooper = true;
		}

		ConnectAttempt coAttempt = null;
		if (UdbConfig.INSTANCE.isDebug()) {
			final String ip = UdbConfig.INSTANCE.getDebugAddress() + ":"
					+ UdbConfig.INSTANCE.getDebugPort();
			coAttempt = new ConnectAttempt(pDatas, connectCallBack, msgid, 1);
			if (tempLooper) {
				coAttempt.setShutdownLooper(Looper.myLooper());
			}

			new Thread(new StaticIpConnectTask(coAttempt, "debug",
					new String[] { ip }, null, null)).start();
		} else {
			// One-element array holding the current bestIp (null before any setBestIpPort), shared
			// by all three tasks below.
			final String[] bestIpArr = { bestIp.get() };

			// The count 3 matches the three tasks started below; onSubThreadEnd declares total
			// failure once it has been called that many times.
			coAttempt = new ConnectAttempt(pDatas, connectCallBack, msgid, 3);
			if (tempLooper) {
				coAttempt.setShutdownLooper(Looper.myLooper());
			}

			// 先连上一次的ip
			new Thread(new StaticIpConnectTask(coAttempt, "best", bestIpArr,
					null, null)).start();

			// socket dns
			new Thread(new IpConnectTask(coAttempt, "dns", releaseAddress,
					releasePort, bestIpArr)).start();

			// 直接连release
			new Thread(new ServerIpConnectTask(coAttempt, "http", releaseUrl,
					bestIpArr)).start();
		}

		// If a task already connected, its removeMessages ran before this post, so the timeout
		// still arrives but its compareAndSet fails and it does nothing.
		coAttempt.sendEmptyMessageDelayed(MSG_CONNECTTION_TIME_OUT,
				connnettimeout * 1000);

		if (tempLooper) {
			// 如果不设的话, 上层线程里的ConnectAttempt的looper无法正常停掉
			coAttempt.setShutdownLooper(Looper.myLooper());
			// Blocks until an outcome calls looper.quit(). When the caller already had a Looper,
			// connect returns at once and the result arrives later through the callback.
			Looper.loop();
		}
	}

	/**
	 * 这里判断重复请求, 保证1分钟间隔.
	 */
	private boolean isRepeatRequest(ISocketParams pDatas,
			ISocketCallBack connectCallBack) {
		boolean result = false;
		try {
			long now = System.currentTimeMillis();
			// Example: a request accepted at t=0 is rejected at t=59.9 s because 59900 / 1000
			// truncates to 59 < 60. It is accepted again at t=60 s, which also stores the new
			// time.
			String reqKey = pDatas.toString4RepeatChecking();
			if (connectMap.containsKey(reqKey)
					&& (now - connectMap.get(reqKey)) / 1000 < REPEAT_TIME_INTERVAL) {
				connectCallBack.onFail(ErrorMessages
						.describeError(-120));
				result = true;
			} else {
				connectMap.put(reqKey, now);
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (connectCallBack != null) {
				connectCallBack.onFail(ErrorMessages.describeError(-129));
			}
			result = true;
		}
		return result;
	}

	public void removeConnect(ISocketParams pDatas) {
		if (pDatas != null) {
			connectMap.remove(pDatas.toString4RepeatChecking());
		}
	}

	/**
	 * Ignored in debug mode, so debug addresses never become the best. The lock keeps bestIp and
	 * CurrentIpStore changing together with removeBestIpPort.
	 */
	public void setBestIpPort(String ip) {
		synchronized (bestIp) {
			if (!UdbConfig.INSTANCE.isDebug()) {
				bestIp.set(ip);
				CurrentIpStore.setCurrentIp(ip);
				// 移除黑ip
				BadIPManager.remove(ip);
			}
		}
	}

	/**
	 * Clears the best address to "" only when it equals ip, but adds ip to BadIPManager in either
	 * case.
	 */
	public void removeBestIpPort(String ip) {
		synchronized (bestIp) {
			if (bestIp.get() != null && bestIp.get().equals(ip)) {
				bestIp.set("");
				CurrentIpStore.setCurrentIp("");
			}
			BadIPManager.add(ip);
		}
	}

	class ConnectAttempt extends Handler implements ConnectListener {

		ISocketParams params;
		ISocketCallBack callback;
		long linkId;
		long startTime;
		AtomicInteger pendingSubThreads;
		AtomicBoolean connected;
		/**
		 * Failure texts joined by "|", for example "a|b"; null until the first failure, in which
		 * case the report uses an empty string.
		 */
		StringBuffer subConnectFailures = null;
		/**
		 * Set only when connect prepared a Looper itself; quitting it ends that connect's
		 * Looper.loop().
		 */
		Looper looper = null;

		public ConnectAttempt(ISocketParams pDatas,
				ISocketCallBack connectCallBack, long linkId,
				int pendingSubThreads) {
			super();
			this.startTime = System.currentTimeMillis();
			this.params = pDatas;
			this.callback = connectCallBack;
			this.linkId = linkId;
			this.connected = new AtomicBoolean(false);
			this.pendingSubThreads = new AtomicInteger(pendingSubThreads);
		}

		@Override
		public boolean needConnecting() {
			return connected.get() == false;
		}

		@Override
		public void onConnected(Socket socket, String ip, String staticType) {
			if (!connected.compareAndSet(false, true)) {
				try {
					socket.close();
				} catch (Exception e) {

				}
				// already connected, ignore this one
				return;
			}

			removeMessages(MSG_CONNECTTION_TIME_OUT);
			// 设置临时ip
			OpenUdbSdk.INSTANCE.currip = ip;

			// The socket now belongs to the SocketThread, which receives the original params and
			// callback; this method does not call the callback itself.
			SocketThread socketThread = new SocketThread(socket, params,
					callback);
			new Thread(socketThread).start();
			DataReport.Report_new("socketconnect_" + staticType, linkId,
					startTime, System.currentTimeMillis(), "", "", "-1", "-1",
					"success", "", ip);

			if (looper != null) {
				looper.quit();
				Log.d(TAG, "remove looper");
			}
		}

		@Override
		public void onSubConnectFailed(String result) {
			if (subConnectFailures == null)
				subConnectFailures = new StringBuffer();
			else
				subConnectFailures.append("|");

			subConnectFailures.append(result);
		}

		@Override
		public void onSubThreadEnd() {
			// With three tasks, the third call reaches 0. If none connected, this call claims the
			// flag and reports failure; otherwise nothing happens.
			if (pendingSubThreads.decrementAndGet() <= 0) {
				if (connected.compareAndSet(false, true)) {

					// 连接失败, 默认ip行为
					removeConnect(params);
					removeMessages(MSG_CONNECTTION_TIME_OUT);

					OpenUdbSdk.INSTANCE.currip = "";

					if (callback != null) {
						callback.onFail(ErrorMessages.describeError(-135));
					}

					DataReport.Report_new("socketconnect_" + "all", linkId,
							startTime, System.currentTimeMillis(), "", "",
							"-1", "-1", "-135", ErrorMessages
									.describeError(-135),
							subConnectFailures == null ? ""
									: subConnectFailures.toString());

					if (looper != null) {
						looper.quit();

						Log.d(TAG, "remove looper");
					}
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {

			// Mirrors the all-failed path with -122 instead of -135; no removeMessages is needed
			// because this message is the timeout itself.
			if (msg.what == MSG_CONNECTTION_TIME_OUT
					&& connected.compareAndSet(false, true)) {
				// 连接失败, 默认ip行为
				removeConnect(params);
				OpenUdbSdk.INSTANCE.currip = "";

				if (callback != null) {
					callback.onFail(ErrorMessages.describeError(-122));
				}

				DataReport.Report_new("socketconnect_" + "all", linkId,
						startTime, System.currentTimeMillis(), "", "", "-1",
						"-1", "-122",
						ErrorMessages.describeError(-122),
						subConnectFailures == null ? "" : subConnectFailures
								.toString());

				if (looper != null) {
					looper.quit();
					Log.d(TAG, "remove looper");
				}
			}

			super.handleMessage(msg);
		}

		@Override
		public void setShutdownLooper(Looper looper) {
			this.looper = looper;
		}
	}

	public interface ConnectListener {
		public void onConnected(Socket socket, String ip, String result);

		public void onSubConnectFailed(String result);

		public void onSubThreadEnd();

		public boolean needConnecting();

		public void setShutdownLooper(Looper looper);
	}
}
