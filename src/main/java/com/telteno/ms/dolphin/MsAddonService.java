/*
 * Browser add-on service that checks the reputation of each URL a tab navigates to and puts a
 * block page in place of rejected ones. attachSession hooks into the browser session, creates the
 * reputation requester and listens for settings. onResult stops a navigation while its lookup is
 * pending, and onReputationResult then either shows the block page or reloads the held URL. Three
 * collections share this state: URLs held per tab, blocked URLs per tab, and URLs allowed through
 * the next check once. The block page's enter and back links come back through onResult, and
 * detachSession or onDestroy clear everything through resetState.
 */
package com.telteno.ms.dolphin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.RemoteException;
import android.text.TextUtils;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.reputation.RequestResponse;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.MainActivity;
import com.telteno.ms.ui.toasts.FsmsToastBanking;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;

import app.core.Addon;
import app.core.AddonLifecycle;
import app.core.AddonRegistry;
import app.core.AddonServiceBase;
import app.core.BrowserSession;
import app.core.Callback2;
import app.core.IconController;
import app.core.FeatureType;
import app.core.ElapsedPeriod;
import app.core.UpdateStatusMonitor;

public class MsAddonService extends AddonServiceBase implements AddonLifecycle.Callback, AddonRegistry.AddonCallback,
		ApplicationSettingsNotifier.OnSettingsChangedListener, Callback2, AddonReputationRequester.ReputationListener {

	private AddonReputationRequester reputationRequester;
	/**
	 * Icon state last drawn: 0 protection on, 1 disabled, 2 needs attention; -1 forces the next
	 * updateIcon to redraw.
	 */
	private int iconState = -1;
	/**
	 * Key into sessions for the attached browser; -1 when no session is attached.
	 */
	private int windowId = -1;

	/**
	 * Tab id to the URL that was stopped while its reputation is checked.
	 */
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, String> pendingUrls = new HashMap<Integer, String>();
	/**
	 * URLs the next onResult lets through without a check; each entry is consumed by one remove in
	 * onResult.
	 */
	private final HashSet<String> bypassedUrls = new HashSet<String>();

	/**
	 * Host that last got the banking toast, so consecutive results for that host show it once; any
	 * other outcome resets it to "".
	 */
	private String lastBlockedHost = "";

	// Map of tab id, blocked url
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, String> blockedUrlsByTab = new HashMap<Integer, String>();

	@Override
	public void onDestroy() {
		resetState();
		super.onDestroy();
	}

	/**
	 * windowId is set before updateIcon because updateIcon finds the session through it. A
	 * RemoteException partway leaves the later steps, including creation of the requester, undone.
	 */
	@Override
	protected final synchronized void attachSession(final BrowserSession session) {
		
		try {
			this.windowId = session.browserId;
	
			updateIcon();
			session.controller.addListener(this);
			session.dispatcher.attach(this);
			session.tracker.detach(this);
	
			reputationRequester = new AddonReputationRequester(this);
	
			ApplicationSettings.getInstance().setBoolean(
					ApplicationSettings.Key.DOLPHIN_ADDON_ENABLED, true);
			ApplicationSettingsNotifier.getInstance().addListener(this);
			
		} catch (RemoteException e) {
			// NB: Nothing can be done here
		}
	}

	/**
	 * Each tab showing a block page is told the new orientation through its setOrientation script.
	 */
	@Override
	public synchronized void onConfigurationChanged(final Configuration newConfig) {
		
		// Tell the open block pages about the new orientation
		final boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

		for (final Integer integer : blockedUrlsByTab.keySet()) {
			
			try {
				
				final Addon addon = sessions.get(windowId).tracker.getAddon(integer);
				if(addon != null)
					addon.load(String.format("javascript:setOrientation('%s');", isLandscape ? "l" : "p"));
				
			} catch (RemoteException e) {
				// NB: Nothing can be done here
			}
		}
		
	}
	
	@Override
	protected final void detachSession() {
		ApplicationSettings.getInstance().setBoolean(
				ApplicationSettings.Key.DOLPHIN_ADDON_ENABLED, false);
		resetState();
	}

	@Override
	public final void onComplete() {
		updateIcon();
	}

	/**
	 * Redraws the toolbar icon when the host browser asks for it.
	 */
	public final synchronized void refresh() {
		updateIcon();
	}

	/**
	 * Example: tab 2 starts loading X, which is not its current URL. The lookup is queued, the tab
	 * is stopped and {2: X} is recorded. If X is allowed, allowPendingUrl reloads it and adds it
	 * to bypassedUrls, so the onResult from that reload returns early. With no requester, or when
	 * request returns false, navigation goes on unchecked.
	 */
	@Override
	public final synchronized void onResult(final Addon addon, final String url) {
		
		try {
			
			// The "enter" and "back" links of the block page are handled here.
			if (handleBlockPageNavigation(addon, url))
				return;
	
			final int sender = addon.getTabId();
			if (bypassedUrls.remove(url))
				return;
	
			if (reputationRequester != null) {
	
				if (reputationRequester.request(sender, url)) {
	
					// Hold the page until the reputation result arrives.
					if (!url.equals(addon.getCurrentUrl())) {
	
						addon.stop();
	
						pendingUrls.put(sender, url);
					}
				}
			}
		} catch (RemoteException e) {
			// NB: Nothing can be done here
		}
		
	}

	private boolean handleBlockPageNavigation(final Addon addon,
			final String url) throws RemoteException {
		try {

			final String stop = url.substring(url.lastIndexOf("/") + 1);
			final boolean enter = stop.startsWith("enter");
			if (enter || stop.startsWith("back")) {

				// Without a '#', lastIndexOf gives -1, so the whole URL is parsed and the
				// NumberFormatException below makes the method return false.
				final int cancelerId = Integer.parseInt(url.substring(url
						.lastIndexOf("#") + 1));
				if (cancelerId == addon.getTabId()) {

					addon.stop();

					if (enter) {
						final String blockedUrl = blockedUrlsByTab
								.remove(cancelerId);
						if (blockedUrl != null) {
							bypassedUrls.add(blockedUrl);
							addon.resumeNavigation();
							return true;
						}
					}
					addon.stopWithError(-2);
					return true;
				}
			}
		} catch (final IndexOutOfBoundsException e) {
		} catch (final NumberFormatException e) {
		}
		return false;
	}

	@Override
	public final void onSettingChanged(final ApplicationSettings.Key key) {
		if (key == ApplicationSettings.Key.ENABLE_BROWSING_PROTECTION)
			updateIcon();
	}

	/**
	 * The requester is released before pendingUrls is cleared, so responses it posts afterwards
	 * find no held URL and reload nothing.
	 */
	private synchronized void resetState() {

		ApplicationSettingsNotifier.getInstance().removeListener(this);

		if (reputationRequester != null) {
			reputationRequester.release();
			reputationRequester = null;
		}

		this.iconState = -1;
		this.pendingUrls.clear();
		this.bypassedUrls.clear();
		this.blockedUrlsByTab.clear();

		// With no attached session there are no tracker or dispatcher hooks to undo.
		if (windowId == -1)
			return;

		final BrowserSession session = sessions.get(windowId);
		this.windowId = -1;

		if (session != null) {
			try {
				session.tracker.attach(this);
				session.dispatcher.detach(this);
			} catch (RemoteException e) {
				// NB: Nothing can be done here
			}
		}
	}

	/**
	 * Draws the status badge over the application icon. Returns null when the two bitmaps differ
	 * in size, and updateIcon then uses the plain application icon.
	 */
	private static Bitmap overlayIcon(final Resources resources,
			final int iconId) {
		final Bitmap grayIcon = BitmapFactory.decodeResource(resources,
				R.drawable.icon_application);
		final Bitmap statusIcon = BitmapFactory.decodeResource(resources,
				iconId);
		if (grayIcon.getHeight() == statusIcon.getHeight()
				&& grayIcon.getWidth() == statusIcon.getWidth()) {
			final Bitmap result = Bitmap.createBitmap(grayIcon.getWidth(),
					grayIcon.getHeight(), grayIcon.getConfig());
			final Canvas canvas = new Canvas(result);
			canvas.drawBitmap(grayIcon, new Matrix(), null);
			canvas.drawBitmap(statusIcon, 0, 0, null);
			return result;
		}
		return null;
	}

	/**
	 * Redraws only when the state changed and the session exists. With no session iconState is
	 * left unchanged, so a later call retries.
	 */
	private void updateIcon() {

		int newIconState = 0;
		final boolean protectionEnabled = FeatureType.BROWSING_PROTECTION
				.isEnabled(this);
		if (!protectionEnabled) {
			// State 2 when the feature is off while the protection setting is on, except in the
			// FIRST elapsed-period category.
			if (UpdateStatusMonitor.getInstance().getStatus().periodDays != ElapsedPeriod.Category.FIRST
					&& ApplicationSettings.getInstance()
							.isBrowsingProtectionEnabled())
				newIconState = 2; // Protection requires attention
			else
				newIconState = 1; // Protection is disabled
		}

		try {
			if (iconState != newIconState) {
				final BrowserSession session = sessions.get(windowId);
				if (session == null)
					return;
				this.iconState = newIconState;

				Bitmap icon = null;

				switch (iconState) {
					case 1:
						icon = overlayIcon(this.getResources(), com.telteno.ms.telteno_pc.R.drawable.icon_status_small_yellow);
						break;
	
					case 2:
						icon = overlayIcon(this.getResources(), com.telteno.ms.telteno_pc.R.drawable.icon_status_small_red);
						break;
				}
	
				icon = icon == null ? BitmapFactory.decodeResource(
						this.getResources(), R.drawable.icon_application) : icon;
	
				final IconController ic = session.controller;
				ic.setIcon(icon);
				ic.refresh();
			}
		}catch (RemoteException e) {
			// NB: Nothing can be done here
		}
	}

	@Override
	public final void onDone() {
		final Intent intent = new Intent(this.getApplicationContext(),
				MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("intent_show_sb", true);
		startActivity(intent);
	}

	/**
	 * Runs on the main thread through the requester's handler. With status 0, verdicts 4 to 7 are
	 * allowed and all others blocked. Example: verdict 2 shows the block page; verdict 5 reloads
	 * the held URL; verdict 7 with a known host also shows the banking toast once per host. A
	 * nonzero status only releases the held URL.
	 */
	@Override
	public final void onReputationResult(final RequestResponse result,
			final int tabId) {

		boolean show = false;
		String host = null;

		if (result.status == 0) {
			// Any verdict other than 4 to 7 gets the block page
			show = result.result != 4
					&& result.result != 5
					&& result.result != 6
					&& result.result != 7;

			if (show) {
				showBlockPage(tabId, result.url);
				lastBlockedHost = "";
				return;
			}

			// True only when this tab was holding exactly this URL and it was reloaded, so the
			// toast follows a navigation this service stopped.
			final boolean allowWhitelisted = allowPendingUrl(tabId, result.url);

			host = result.info;
			// The response's info field is used as the host; failing that it is parsed from the
			// URL, and URI.create throws IllegalArgumentException on bad syntax.
			if (TextUtils.isEmpty(host) && !TextUtils.isEmpty(result.url)) {
				try {
					host = URI.create(result.url).getHost();
				} catch (final IllegalArgumentException e) {
				}
			}

			final boolean bankingSite = allowWhitelisted
					&& result.status == 0
					&& host != null
					&& result.result == 7;

			if (bankingSite) {
				if (!lastBlockedHost.equals(host)) {
					new FsmsToastBanking(this).show();
					TrackingHelper
							.getInstance()
							.trackEvent(40,
									"safebankingtoast",
									"plugin_dolphin");
				}
				lastBlockedHost = host;
				return;
			}
		} else {
			allowPendingUrl(tabId, result.url);
		}
		lastBlockedHost = "";
	}

	/**
	 * Reloads only when the tab still exists and its held URL equals this one, so a result for a
	 * URL the tab has left does nothing. Returns whether it reloaded.
	 */
	private synchronized boolean allowPendingUrl(final int tabId,
			final String url) {

		boolean stop = false;

		try {
			final BrowserSession session = sessions.get(windowId);

			if (session != null && session.tracker != null) {
				final Addon addon = session.tracker.getAddon(tabId);

				if (url.equals(pendingUrls.get(tabId)) && addon != null) {

					blockedUrlsByTab.remove((Integer) tabId);

					pendingUrls.remove(tabId);
					bypassedUrls.add(url);

					// Load the URL that was stopped while its reputation
					// was being checked.
					addon.load(url);
					stop = true;
				}
			}
		} catch (final RemoteException e) {
			// NB: Nothing can be done here
		}

		return stop;
	}

	/**
	 * Loads the block page with the blocked URL as base and history URL, and records tab to URL so
	 * the page's enter link can resume it.
	 */
	private synchronized void showBlockPage(final int tabId, final String url) {

		TrackingHelper.getInstance().trackEvent(
				11,
				"malicious",
				"plugin_dolphin");
		try {
			final Addon addon = sessions.get(windowId).tracker.getAddon(tabId);

			if (addon != null) {

				final String blockPageContent = BlockPageUtility
						.buildBlockPage(getApplicationContext(), url, tabId);
				addon.loadData(url, blockPageContent, null, "utf-8", url);

				bypassedUrls.add(url);
				blockedUrlsByTab.put(tabId, url);
			}
		} catch (final RemoteException e) {
			// NB: Nothing can be done here
		}
	}
}
