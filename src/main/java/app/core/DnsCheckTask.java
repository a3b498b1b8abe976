/*
 * Runs queued DNS-hijack checks as a background task and reports their progress to remote
 * callbacks. enqueue adds a DnsCheckRequest with the next id and clears the cancelled flag.
 * onStart marks a request running and broadcasts its deadline. onRun fetches a verdict through
 * DnsVerdictFetcher when online. onStop broadcasts the verdict code, status and deadline, then
 * marks the request finished. Broadcasts lock the callback list, while the cancel flag and
 * endpoint cancellation lock the task itself.
 */
package app.core;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicLong;

public final class DnsCheckTask extends BaseTask {

	public DnsCheckTask(HandlerContext context, JobDatabase queueManager,
			RemoteCallbackList<DnsCheckStatusCallback> callbacks) {
		this(context, queueManager, callbacks,
				DeviceWiper.createEndpointSource(), new RequestFactory(),
				new DnsCheckResults());
	}

	@Override
	protected final void onStart(Mode request) {
		request.state = Mode.TaskState.RUNNING;
		// beginBroadcast must be paired with finishBroadcast and cannot be nested, so locking the
		// callback list keeps the onStart and onStop broadcasts from overlapping.
		synchronized (callbacks) {
			int listenerCount = callbacks.beginBroadcast();
			while (listenerCount > 0) {
				listenerCount--;
				DnsCheckStatusCallback listener = callbacks
						.getBroadcastItem(listenerCount);
				try {
					// A listener whose process has died throws RemoteException. It is skipped so
					// the remaining listeners are still notified.
					listener.onResult(request.deadline);
				} catch (RemoteException e) {
				}
			}
			callbacks.finishBroadcast();
		}
	}

	@Override
	protected final void onStop(Mode request) {
		// The cast requires every queued request to be a DnsCheckRequest, which is what enqueue
		// creates.
		DnsCheckRequest dRequest = ((DnsCheckRequest) request);
		synchronized (callbacks) {
			int listenerCount = callbacks.beginBroadcast();
			while (listenerCount > 0) {
				listenerCount--;
				DnsCheckStatusCallback listener = callbacks
						.getBroadcastItem(listenerCount);
				try {
					listener.onProgress(
							AppAccessManager.verdictToCode(dRequest.verdict),
							dRequest.status, dRequest.deadline);
				} catch (RemoteException e) {
				}
			}
			callbacks.finishBroadcast();
		}

		request.state = Mode.TaskState.FINISHED;
	}

	@Override
	protected final void onRun(Mode request) {
		DnsCheckRequest dnsRequest = (DnsCheckRequest) request;

		NetworkMonitor networkState = NetworkMonitor.getInstance();
		DnsCheckResults.Verdict verdict = DnsCheckResults.Verdict.UNKNOWN;

		boolean checkAbort = false;
		synchronized (this) {
			// A paused request is handled like a cancelled one: status 103 is set and no network
			// request is made.
			if (isCancelled() || (dnsRequest.state == Mode.TaskState.PAUSED))
				checkAbort = true;
		}

		if (checkAbort) {
			dnsRequest.status = 103; // aborted
			return;
		}

		// When offline, the request keeps its previous verdict and gets status 104.
		if (networkState.isOnline(AppContextProvider.getContext())) {
			// fetch verdict
			if (verdict == DnsCheckResults.Verdict.UNKNOWN) {
				verdict = verdictFetcher.checkVerdict(dnsRequest);
				dnsRequest.verdict = verdict;
			}
		} else
			dnsRequest.status = 104; // no network

		AppLog.LogChannel.log("dc: " + verdict.code);
	}

	@Override
	protected final void cancel() {
		// Cancellation goes to the endpoint source that the fetcher also uses, and it runs under
		// the task's lock.
		synchronized (this) {
			if (endpoints != null)
				endpoints.cancel();
		}
	}

	/**
	 * Returns the new request's deadline, the same value that onStart broadcasts.
	 */
	public final long enqueue() {
		// queue a new request and clear the stopped flag
		Mode request = new DnsCheckRequest(nextRequestId.getAndIncrement());
		jobs.add(request);
		synchronized (this) {
			cancelled = false;
		}
		return request.deadline;
	}

	// internal state
	private DnsVerdictFetcher verdictFetcher;
	private final RemoteCallbackList<DnsCheckStatusCallback> callbacks;
	private AtomicLong nextRequestId;
	private ProbeSource endpoints;

	/**
	 * The same endpoint source serves two roles: the task uses it in cancel, and the fetcher uses
	 * it for URLs, parameters, headers and token resets.
	 */
	private DnsCheckTask(HandlerContext context, JobDatabase queueManager,
			RemoteCallbackList<DnsCheckStatusCallback> callbacks,
			ProbeSource endpointSource, RequestFactory httpClient,
			DnsCheckResults results) {
		super(context, "DNSChecker", queueManager);
		this.callbacks = callbacks;
		// Request ids start at 0 and grow by one per enqueue, even when called from several
		// threads.
		nextRequestId = new AtomicLong(0);
		this.endpoints = endpointSource;
		this.verdictFetcher = new DnsVerdictFetcher(endpointSource, httpClient,
				results);
	}
}
