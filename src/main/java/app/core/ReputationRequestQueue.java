/*
 * Sends URL reputation lookups to a remote IWebReputation service from one worker thread and
 * reports each result as a Handler message. enqueue adds a request to the blocking pendingRequests
 * queue and indexes it by BrowserTab. After start, ResponseWorker takes each request, files it by
 * URL and calls queryUrl with itself as the callback. onResponse completes the oldest waiting
 * request for that URL and posts message 100 on success or 101 on error. A null status means a
 * request is still open; setting the status keeps it from being reported twice. stop fails every
 * open request with status 11 and ends the worker with a sentinel.
 */
package app.core;

import android.os.Handler;
import android.os.RemoteException;

import com.telteno.ms.reputation.IRequestCallback;
import com.telteno.ms.reputation.IWebReputation;
import com.telteno.ms.reputation.RequestResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ReputationRequestQueue {
	/**
	 * Task queue for the executor, separate from the request queue.
	 */
	private final LinkedBlockingQueue workQueue;
	private ReputationRequestQueue.ResponseWorker worker;
	private ThreadPoolExecutor executor;
	/**
	 * Sentinel with status 11. stop puts it on pendingRequests so that a blocked take() returns
	 * and the worker exits; its non-null status also keeps it from ever being dispatched.
	 */
	final ReputationRequestQueue.ReputationRequest stopRequest;
	final LinkedBlockingQueue pendingRequests;
	/**
	 * Open requests grouped by BrowserTab; entries leave through unregister or stop.
	 */
	private final HashMap requestsByKey;
	final Handler handler;

	ReputationRequestQueue(Handler handler) {
		this.stopRequest = new ReputationRequestQueue.ReputationRequest(null, (String)null, (RequestHandle)null);
		this.stopRequest.status = Integer.valueOf(11);
		this.pendingRequests = new LinkedBlockingQueue();
		this.requestsByKey = new HashMap();
		this.workQueue = new LinkedBlockingQueue();
		this.handler = handler;
	}

	/**
	 * Removes any sentinel left by an earlier stop, so the new worker does not exit on its first
	 * take. Each call creates a fresh worker and a one-thread executor that runs the worker loop.
	 */
	final synchronized void start(IWebReputation remoteservice) {
		this.pendingRequests.remove(this.stopRequest);
		this.worker = new ReputationRequestQueue.ResponseWorker(remoteservice);
		this.executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, this.workQueue);
		this.executor.execute(this.worker);
	}

	/**
	 * Clearing status makes a reused request count as open again. Requests enqueued before start
	 * wait in pendingRequests until a worker takes them, and a null key skips the tab index.
	 */
	final synchronized void enqueue(ReputationRequestQueue.ReputationRequest request) {
		request.status = null;
		this.pendingRequests.add(request);
		if(request.key != null) {
			Object pending = (List)this.requestsByKey.get(request.key);
			if(pending == null) {
				pending = new ArrayList();
				this.requestsByKey.put(request.key, pending);
			}

			((List)pending).add(request);
		}

	}

	/**
	 * Order matters here: queued requests are failed before the queue is cleared, and the sentinel
	 * goes in afterwards to wake the worker. Setting running to false makes completeRequest ignore
	 * late responses, and flushPending then fails the requests already sent to the service.
	 */
	final synchronized void stop() {
		this.failPending(this.pendingRequests);
		this.pendingRequests.clear();
		this.pendingRequests.add(this.stopRequest);
		if(this.executor != null) {
			this.worker.running = false;
			this.worker.flushPending();
			this.executor.shutdown();
		}

		this.requestsByKey.clear();
		this.executor = null;
		this.worker = null;
	}

	/**
	 * Removes a tab's list once it is empty, so requestsByKey keeps no keys without open requests.
	 */
	final synchronized void unregister(ReputationRequestQueue.ReputationRequest request) {
		BrowserTab key = request.key;
		List reqs = (List)this.requestsByKey.get(key);
		if(reqs != null) {
			reqs.remove(request);
			if(reqs.size() == 0) {
				this.requestsByKey.remove(key);
			}
		}

	}

	/**
	 * Only requests whose status is still null are failed, so a completed request is never
	 * reported again. Each failed request gets status 11 and message 101.
	 */
	final void failPending(Collection reqs) {
		Iterator iterator = reqs.iterator();

		while(iterator.hasNext()) {
			ReputationRequestQueue.ReputationRequest req = (ReputationRequestQueue.ReputationRequest)iterator.next();
			if(req.status == null) {
				req.status = Integer.valueOf(11);
				this.handler.sendMessage(this.handler.obtainMessage(101, req));
			}
		}

	}

	/**
	 * One lookup for a tab and a URL. While status and errorCode are unset, getStatus reports 1
	 * and getErrorCode reports 0.
	 */
	static final class ReputationRequest implements RequestListener {
		final BrowserTab key;
		final String url;
		String overrideUrl;
		private String label;
		Map<String, String> extras;
		final RequestHandle listener;
		Integer status;
		Integer errorCode;
		String responseText;

		ReputationRequest(BrowserTab tab, String url, RequestHandle listener) {
			this.key = tab;
			this.label = null;
			this.url = url;
			this.extras = null;
			this.listener = listener;
			this.status = null;
			this.errorCode = null;
		}

		@Override
		public final String getUrl() {
			// overrideUrl is only what listeners see; dispatch and pendingByKey always use url.
			return this.overrideUrl != null?this.overrideUrl:this.url;
		}

		@Override
		public final int getStatus() {
			return this.status != null?this.status.intValue():1;
		}

		@Override
		public final int getErrorCode() {
			return this.errorCode != null?this.errorCode.intValue():0;
		}

		@Override
		public final BrowserTab getKey() {
			return this.key;
		}
	}

	/**
	 * Runs the dispatch loop on the executor thread and also receives binder callbacks; both paths
	 * share pendingByKey under this object's lock.
	 */
	final class ResponseWorker extends IRequestCallback.Stub implements Runnable {
		private ReputationRequestQueue outer;
		private final IWebReputation reputation;
		volatile boolean running;
		/**
		 * Requests already sent to the service, keyed by URL and kept in send order, so responses
		 * for a repeated URL are matched first in, first out.
		 */
		private final HashMap pendingByKey;

		ResponseWorker(IWebReputation reputation) {
			this.outer = ReputationRequestQueue.this;
			this.running = true;
			this.reputation = reputation;
			this.pendingByKey = new HashMap();
		}

		final synchronized void flushPending() {
			Iterator iterator = this.pendingByKey.values().iterator();

			while(iterator.hasNext()) {
				List reqs = (List)iterator.next();
				this.outer.failPending(reqs);
			}

			this.pendingByKey.clear();
		}

		@Override
		public final void run() {
			while(this.running) {
				try {
					// Blocks until a request or the stopRequest sentinel arrives.
					ReputationRequestQueue.ReputationRequest e = (ReputationRequestQueue.ReputationRequest)this.outer.pendingRequests.take();
					if(e == this.outer.stopRequest) {
						break;
					}

					ReputationRequestQueue.ReputationRequest failed = null;
					synchronized(this) {
						// Skips a request that was completed, or failed by stop, while it was
						// still queued.
						if(e.status != null) {
							continue;
						}

						List reqs = (List)this.pendingByKey.get(e.url);
						if(reqs == null) {
							reqs = new ArrayList();
							this.pendingByKey.put(e.url, reqs);
						}

						((List)reqs).add(e);
						// The request is filed before queryUrl, so a response that arrives at once
						// on a binder thread can find it; if the call fails, it is taken out
						// again.
						if(!this.dispatch(e)) {
							boolean removed = ((List)reqs).remove(e);
							if(((List)reqs).size() == 0) {
								this.pendingByKey.remove(e.url);
							}

							// If removed is false, a callback already took the request, and the
							// status check keeps an existing result from being overwritten. A
							// failed dispatch gets status 1 and errorCode -1.
							if(removed && e.status == null) {
								e.status = Integer.valueOf(1);
								e.errorCode = Integer.valueOf(-1);
								e.responseText = null;
								failed = e;
							}
						}
					}

					// unregister takes the outer queue's lock, so it runs only after the worker's
					// lock is released.
					if(failed != null) {
						this.outer.unregister(failed);
						this.outer.handler.sendMessage(this.outer.handler.obtainMessage(101, failed));
					}
				} catch (InterruptedException ignored) {
					// An interrupt only makes the loop check running again.
					;
				}
			}

			// Fails whatever is still waiting for a response once the loop ends.
			this.flushPending();
		}

		@Override
		public final void onResponse(RequestResponse response) {
			// A service status of 0 means no error and becomes a null errorCode; any other status
			// becomes the error code. The result becomes the request's status.
			this.completeRequest(response.url, response.info, response.result, response.status == 0?null:Integer.valueOf(response.status));
		}

		/**
		 * Does nothing after stop has cleared running. For example, two lookups of the same URL
		 * are answered in send order, so the first response completes the first request.
		 */
		private void completeRequest(String url, String info, int result, Integer errorCode) {
			if(this.running) {
				ReputationRequestQueue.ReputationRequest e = null;
				synchronized(this) {
					List reqs = (List)this.pendingByKey.get(url);
					if(reqs != null) {
						if(reqs.size() > 0) {
							e = (ReputationRequestQueue.ReputationRequest)reqs.remove(0);
						}

						if(reqs.size() == 0) {
							this.pendingByKey.remove(url);
						}
					}

					if(e != null && e.status == null) {
						e.status = Integer.valueOf(result);
						e.errorCode = errorCode;
						e.responseText = info;
					}
				}

				// status matches result when this call has just set it; a request that stop
				// already gave another status is not reported again.
				if(e != null && e.status.intValue() == result) {
					this.outer.unregister(e);
					if(errorCode == null) {
						this.outer.handler.sendMessage(this.outer.handler.obtainMessage(100, e));
					} else {
						this.outer.handler.sendMessage(this.outer.handler.obtainMessage(101, e));
					}
				}
			}

		}

		/**
		 * Returns false only when queryUrl throws RemoteException; the answer itself arrives later
		 * through onResponse.
		 */
		private boolean dispatch(ReputationRequestQueue.ReputationRequest e) {
			try {
				this.reputation.queryUrl(this, e.url);
				return true;
			} catch (RemoteException ex) {
				return false;
			}
		}
	}
}
