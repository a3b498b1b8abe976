/*
 * Checks URL reputations for browser tabs through a bound WebReputationService, querying each URL
 * once however many tabs wait on it. The constructor starts the bind, and URLs requested before
 * the connection is up are queued and sent from onServiceConnected. Responses arrive on a binder
 * thread and are posted to a main-looper handler. There handleMessage removes the URL's entry and
 * passes the result to the service's onReputationResult once per waiting tab. After release,
 * request refuses new URLs, and every URL still pending gets a made-up response so its tabs are
 * still notified.
 */
package com.telteno.ms.dolphin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.reputation.IRequestCallback;
import com.telteno.ms.reputation.IWebReputation;
import com.telteno.ms.reputation.RequestResponse;
import com.telteno.ms.reputation.WebReputationService;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

class AddonReputationRequester extends IRequestCallback.Stub implements ServiceConnection, Handler.Callback {

	interface ReputationListener {
		void onReputationResult(RequestResponse result, int tabId);
	}

	/**
	 * Maps each URL to the tab ids waiting for it; a key stays present from its first request
	 * until handleMessage delivers its result. Guarded by this.
	 */
	private final HashMap<String, HashSet<Integer>> pendingRequests = new HashMap<String, HashSet<Integer>>();

	private final MsAddonService service;
	/**
	 * Bound to the main looper, so listener calls run on the main thread whichever thread
	 * delivered the response.
	 */
	private final Handler handler;

	/**
	 * Never reset once set, so a released requester stays unusable.
	 */
	private boolean released = false;
	private IWebReputation webReputationService;

	AddonReputationRequester(MsAddonService service) {
		this.service = service;
		this.handler = new Handler(Looper.getMainLooper(), this);
		final Context context = MobileSecurityApplication.getInstance();
		context.bindService(
				new Intent(context, WebReputationService.class), this,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Also reached from onServiceDisconnected, so the flag keeps unbindService from running twice.
	 */
	final synchronized void release() {

		if (released)
			return;

		final Context ctx = MobileSecurityApplication.getInstance();
		ctx.unbindService(this);
		webReputationService = null;
		released = true;

		// Any remaining pending requests won't get an answer, so make up a
		// generic error to send to listeners. The error is delivered
		// asynchronously through the handler.
		if (pendingRequests.size() > 0) {
			for (final String url : pendingRequests.keySet()) {

				// Fields are written in the order RequestResponse.CREATOR reads them, and
				// setDataPosition(0) rewinds so the read starts at the first int.
				final Parcel p = Parcel.obtain();
				p.writeInt(10);
				p.writeInt(-3);
				p.writeString(url);
				p.writeString(null);
				p.setDataPosition(0);

				final RequestResponse r = RequestResponse.CREATOR
						.createFromParcel(p);
				p.recycle();
				handler.sendMessage(handler.obtainMessage(999, r));
			}
		}
	}

	/**
	 * Returns true when the URL is queued, either as a new query or by joining an existing one.
	 * Returns false after release or when the remote call throws. Example: tab 3 and then tab 5
	 * ask for the same URL; the first call stores {3} and queries, and the second only adds 5, so
	 * one response notifies both.
	 */
	final synchronized boolean request(int windowId, String url) {

		if (released)
			return false;

		final HashSet<Integer> tabs = pendingRequests.get(url);
		if (tabs == null) {
			final HashSet<Integer> windows = new HashSet<Integer>();
			windows.add(windowId);
			pendingRequests.put(url, windows);

			try {
				if (webReputationService != null)
					webReputationService.queryUrl(this, url);
			} catch (RemoteException e) {
				pendingRequests.remove(url); // Remove failed request so url
												// validity gets verified for
												// next attempt.
				return false;
			}
		} else {
			tabs.add(windowId);
		}

		return true;
	}

	/**
	 * Results for URLs that are no longer pending, such as a second answer for a URL already
	 * delivered, are dropped here.
	 */
	@Override
	public final synchronized void onResponse(RequestResponse result) {

		if (!pendingRequests.containsKey(result.url))
			return;

		handler.sendMessage(handler.obtainMessage(999, result));
	}

	/**
	 * Sends every URL queued before the bind completed; a URL whose call throws stays pending
	 * without a query.
	 */
	@Override
	public synchronized void onServiceConnected(ComponentName name,
			IBinder service) {
		webReputationService = IWebReputation.Stub.asInterface(service);
		if (pendingRequests.size() > 0 && webReputationService != null) {
			for (final String url : pendingRequests.keySet()) {
				try {
					webReputationService.queryUrl(this, url);
				} catch (RemoteException e) {
					continue;
				}
			}
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		webReputationService = null;
		release();
	}

	/**
	 * The entry is removed under the lock before any listener runs, so a later duplicate message
	 * for the URL finds nothing. The listener calls themselves run outside the lock.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 999) {
			final RequestResponse result = (RequestResponse) msg.obj;

			final Collection<Integer> tabs;
			synchronized (this) {
				tabs = pendingRequests.remove(result.url);
			}

			if (tabs == null)
				return true;

			for (final int tabId : tabs)
				service.onReputationResult(result, tabId);

			return true;
		} else {
			return false;
		}
	}
}
