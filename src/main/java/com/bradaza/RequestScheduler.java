/*
 * Decides when DNS work goes to the manager's thread pool. sendToAll submits one HTTP DNS request
 * per server at once, while scheduleSend and sendWithTimeout park PendingRequest entries per host.
 * A timer running onSendTimer later hands those entries to the pool once their delay has passed.
 * sendWithTimeout also registers a RequestState per rid, which BradaZaRequest claims through
 * isAssigned so only one fallback lookup per rid gets through, and a second timer sweeps old
 * states. start must be called before any parked entry is sent, and each map is guarded by
 * synchronizing on the map itself.
 */
package com.bradaza;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestScheduler {
	int seq = 0;
	BradaZa manager;
	//主机名-->IP地址
	HashMap<String, HashMap<String, PendingRequest>> pendingByHost;
	Timer sendTimer;
	TimerTask sendTask;
	Timer timeoutTimer;
	TimerTask timeoutTask;
	//rid-->请求状态
	HashMap<Integer, RequestState>  stateByRid;
	
	public RequestScheduler(BradaZa manager) {
		this.manager = manager;
		// Maps host to key to pending entry. Keys are server IPs for HTTP sends, plus the fixed
		// key timeoutTask, so a host holds at most one timeout entry.
		this.pendingByHost = new HashMap<String, HashMap<String, PendingRequest>>();
		this.sendTimer = new Timer();
		this.sendTask = new TimerTask() {
			@Override
			public void run() {
				onSendTimer();	
			}
		};
		
		this.timeoutTimer = new Timer();
		this.timeoutTask = new TimerTask() {
			@Override
			public void run() {
				cleanExpiredStates();
			}
		};
		this.stateByRid = new HashMap<Integer, RequestState>();
	}
	
	public void start() {
		// Both timers first run after 100 ms. Sends are polled every 500 ms, so an entry fires up
		// to about 500 ms after its delay, and states are swept every 300000 ms.
		this.sendTimer.schedule(sendTask, 100, 500);
		this.timeoutTimer.schedule(timeoutTask, 100, 300000L);
	}
	
	/**
	 * Returns the number of accepted tasks: 0 when there are no servers or the timeout is zero,
	 * and -1 when every submission was rejected. Only the first accepted task gets cancelOther
	 * true, which makes it the one that falls back on a null reply.
	 */
	public int sendToAll(final ArrayList<String> ips, final String host, final int rid, final Integer token, final int timeout) {
		int sent = 0;
		if(ips == null || ips.size() == 0 || timeout == 0) {
			return sent;
		}
		//gethostbyname first
		boolean cancelOther = true;
		for(final String ip : ips) {
			if( sent > timeout) {
				break;
			}
			final BradaZaRequest request = new BradaZaRequest(manager, host, ip, rid, this);
			try {
				// Copied into a final local because the anonymous Runnable can only capture
				// effectively final values, and cancelOther changes after the first submit.
				final boolean c = cancelOther;
				manager.getRequestQueue().submit(new Runnable() {
					public void run() {
						request.runRequest(token, c);
					}
				});	
				sent += 1;
				cancelOther = false;
			} catch (final RejectedExecutionException e) {
				e.printStackTrace();
				Log.i(DnsHttpClient.TAG ,"sendRequest, thread pool reject, poolSize="+manager.getRequestQueue().getPoolSize()+" activeCount="+ manager.getRequestQueue().getActiveCount()+" ts="+System.currentTimeMillis());
			}
		}
		if(sent == 0 && ips.size() != 0) {
			sent = -1;
		}
		return sent;
	}
	
	/**
	 * Returns whether the rid was already claimed, and claims it in the same step: the first call
	 * for a registered rid returns false and later calls return true. An unknown or swept rid
	 * returns true, so callers skip the work.
	 */
	public boolean isAssigned(int rid) {
		RequestState state = null;
		synchronized(stateByRid) {
			state = stateByRid.get(rid);
			if (state != null) {
				return state.markAssigned(true);
			}else {
				return true;
			}
		}
	}
	
	/**
	 * Parks one mode-1 HTTP DNS entry per new server IP. An IP that is already pending keeps its
	 * original entry and enqueue time. The first three new IPs wait 1000 ms and the rest 1500 ms,
	 * so five new IPs get 1000, 1000, 1000, 1500 and 1500. The mode argument becomes the entry's
	 * request id.
	 */
	public void scheduleSend(ArrayList<String> ips, String host, int mode, Integer token) {
		if(ips == null || ips.size() == 0 || host == null) {
			return;
		}
		long delay = 1000;
		synchronized(pendingByHost) {
			HashMap<String, PendingRequest> map = pendingByHost.get(host);
			if(map == null) {
				map = new HashMap<String, PendingRequest>();
				pendingByHost.put(host, map);
			}
			int cnt = 0;
			for(String ip : ips) {
				if (cnt < 3) {
					delay = 1000;
				} else {
					delay = 1500;
				}
				if(!map.containsKey(ip)) {
					PendingRequest request = new PendingRequest(delay, host, 1, token, ip, mode);
					map.put(ip, request);
					++cnt;
				}
			}
		}
	}
	
	/**
	 * Registers the rid (passed as mode) for isAssigned and parks a mode-2 entry that runs the
	 * system lookup. t1 is 1000 ms when timeout is under 1500, timeout minus 1500 when it is over
	 * 4000, and 1500 otherwise; for example, 5000 gives 3500 and 3000 gives 1500. A repeat call
	 * replaces the timeout entry and resets the state.
	 */
	public void sendWithTimeout(String host, int mode, Integer token, long timeout) {
		if (host == null) {
			return;
		}
		//关联rid
		synchronized(stateByRid) {
			this.stateByRid.put(mode, new RequestState(mode));
			Log.i(DnsHttpClient.TAG, "sendWithSchedule, put rid"+ mode);
		}
		//add timeout task
		synchronized(pendingByHost) {
			HashMap<String, PendingRequest> map = pendingByHost.get(host);
			if(map == null) {
				map = new HashMap<String, PendingRequest>();
				pendingByHost.put(host, map);
			}
			long t1 = 1500;
			if (timeout < t1) {
				t1 = 1000;
			} else if (timeout > 4000) {
				t1 = timeout - 1500;
			}
			PendingRequest request = new PendingRequest(t1, host, 2, token, "timeoutTask", mode);
			map.put("timeoutTask", request);
		}
	}
	
	/**
	 * Drops both the pending HTTP sends and the timeout entry for the host; tasks already handed
	 * to the pool still run.
	 */
	public void clearHost(String host) {
		if (host == null) {
			return;
		}
		synchronized(pendingByHost) {
			pendingByHost.remove(host);
		}
	}
	
	/**
	 * An entry becomes due once more than delayMs has passed since enqueuedMs, which is set at
	 * construction.
	 */
	public class PendingRequest {
		public long delayMs;
		public long enqueuedMs;
		String domain;
		//1: http dns, success notify, delay longer
		//2: call gethostbyname, success notify, when expired
		int mode;
		Integer token;
		String ip;
		int requestId;
		
		public PendingRequest(long delayMs, String domain, int mode, Integer token, String ip, int requestId) {
			this.delayMs = delayMs;
			this.domain = new String(domain);
			this.mode = mode;
			this.token = token;
			this.ip = new String(ip);
			this.requestId = requestId;
			this.enqueuedMs = System.currentTimeMillis();
		}
	}
	
	/**
	 * Due entries are collected and removed while holding the pendingByHost lock, and hosts left
	 * empty are dropped. Submission happens after the lock is released. Removals are deferred to
	 * lists because removing from a HashMap while iterating its key set throws
	 * ConcurrentModificationException.
	 */
	public void onSendTimer() {
		ArrayList<PendingRequest> requests = new ArrayList<PendingRequest>();
		synchronized(this.pendingByHost) {
			if (this.pendingByHost.size() == 0) {
				return;
			}
			long now = System.currentTimeMillis();
			Set<String> domains = this.pendingByHost.keySet();
			if (domains == null) {
				return;
			}
			//temp map to remove key
			ArrayList<String> emptyDomains = new ArrayList<String>();
			ArrayList<String> removeKeys = new ArrayList<String>();
			
			for (String domain : domains) {
				HashMap<String, PendingRequest> ips = this.pendingByHost.get(domain);
				Set<String> keys = ips.keySet();
				if (keys == null) {
					//impossible here
					continue;
				}
				for (String ip : keys) {
					PendingRequest request = ips.get(ip);
					if (now - request.enqueuedMs > request.delayMs) {
						requests.add(request);
						removeKeys.add(ip);
					}
				}
				for (String key : removeKeys) {
					ips.remove(key);
				}
				removeKeys.clear();
				if( ips.size() == 0) {
					emptyDomains.add(domain);
				}
			}
			for (String domain : emptyDomains) {
				this.pendingByHost.remove(domain);
			}
		}
		for (PendingRequest request : requests) {
			//send request
			synchronized (request.token) {
				final BradaZaRequest sendRequest;
				final Integer token = request.token;
				// Bit 1 sends an HTTP DNS request, with cancelOther set only if bit 2 is also set;
				// since scheduleSend uses mode 1, those sends never fall back on a null reply. A
				// mode of exactly 2 runs only the system lookup.
				if ((request.mode & 1) != 0) {
					final boolean cancelOther = ((request.mode & 2) != 0);
					sendRequest = new BradaZaRequest(manager, request.domain, request.ip, request.requestId, this);
					try {
						manager.getRequestQueue().submit(new Runnable() {
							public void run() {
								sendRequest.runRequest(token, cancelOther);
							}
						});
					} catch (final RejectedExecutionException e) {
						// The entry has already been removed, so a rejected task is logged and
						// never retried.
						e.printStackTrace();
						Log.i(DnsHttpClient.TAG ,"onSendTimer, thread pool reject, poolSize="+manager.getRequestQueue().getPoolSize()+" activeCount="+ manager.getRequestQueue().getActiveCount()+" ts="+System.currentTimeMillis());
					}
				} else if ((request.mode & 2) != 0) {
					sendRequest = new BradaZaRequest(manager, request.domain, request.ip, request.requestId, this);
					try {
						manager.getRequestQueue().submit(new Runnable() {
							public void run() {
								sendRequest.resolveAndNotify(token, sendRequest.getRequestId());
							}
						});
					} catch (final RejectedExecutionException e) {
						e.printStackTrace();
						Log.i(DnsHttpClient.TAG ,"onSendTimer, thread pool reject, poolSize="+manager.getRequestQueue().getPoolSize()+" activeCount="+ manager.getRequestQueue().getActiveCount()+" ts="+System.currentTimeMillis());
					}
				}
			}
		}
	}
	/**
	 * The rid argument is not stored; the map key identifies the state, and createdMs drives the
	 * sweep.
	 */
	public class RequestState {
		//request create ms
		public long createdMs;
		AtomicBoolean assigned;
		public RequestState(int rid) {
			createdMs = System.currentTimeMillis();
			assigned = new AtomicBoolean(false);
		}
		public boolean markAssigned(boolean flag) {
			return assigned.getAndSet(flag);
		}
	}
	
	/**
	 * Removes states older than 300000 ms, after which isAssigned treats those rids as claimed.
	 * Keys are gathered first so the map is not modified while it is being iterated.
	 */
	private void cleanExpiredStates() {
		synchronized(stateByRid) {
			Set<Integer> ids = stateByRid.keySet();
			if (ids == null) {
				return;
			}
			long now = System.currentTimeMillis();
			ArrayList<Integer> removeKeys = new ArrayList<Integer>();
			for(Integer rid : ids) {
				RequestState state = stateByRid.get(rid);
				//use 300s to save state, safe big enough
				if (state == null || now - state.createdMs > 300000L) {
					removeKeys.add(rid);
				}
			}
			for(Integer key : removeKeys) {
				stateByRid.remove(key);
			}
		}
	}
}
