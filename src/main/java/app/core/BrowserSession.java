package app.core;

import android.graphics.Bitmap;
import android.os.Looper;

import com.telteno.ms.dolphin.MsAddonService;

import java.util.HashSet;

/**
 * Holds the per-browser helper objects of one browser window that uses the add-on.
 */
public final class BrowserSession {
	MainHandler mainHandler;
	private Monitor monitor;
	private DateTimeUtils timeFormatter;
	private int mode;
	private ProtectionObserver observer;
	UiUtilService scanner;
	MsAddonService addonService;
	Reporter reporter;
	boolean enabled;
	public Dispatcher dispatcher;
	public Controller controller;
	Notifier notifier;
	public SearchEngineRegistry tracker;
	private HashUtil throttle;
	HashSet<AddonLifecycle.Callback> callbacks;
	HashSet<SharedTypes.DrawerHostInfo> receivers;
	HashSet<AddonRegistry.AddonCallback> handlers;
	final java.util.ArrayList<MsAddonService> addonServices = new java.util.ArrayList<MsAddonService>();
	/** The tabs seen by the add-ons, by tab id. */
	final android.util.SparseArray<Addon> addonEntries = new android.util.SparseArray<Addon>();
	HashSet<SharedTypes.DrawerHostInfo> listeners;
	int state;
	HashSet<SharedTypes.DrawerHostInfo> pendingListeners;
	Bitmap icon;
	private boolean active;
	public int browserId;
	private String browserLabel;
	private LicenseLoader sessionTracker;

	  BrowserSession(int browserId) {
	    this.enabled = false;
	    this.mode = 0;
	    this.controller = new Controller(this);
	    this.dispatcher = new Dispatcher(this);
	    this.callbacks = new HashSet();

	    this.monitor = new Monitor(this);

	    this.pendingListeners = new HashSet();
	    this.active = false;
	    this.observer = new ProtectionObserver(this);

	    this.listeners = new HashSet();
	    this.receivers = new HashSet();
	    this.handlers = new HashSet();

	    this.tracker = new SearchEngineRegistry(this);
	    this.sessionTracker = new LicenseLoader(this);
	    this.timeFormatter = new DateTimeUtils(this);
	    this.throttle = new HashUtil(this);
	    this.browserLabel = ("Browser " + browserId);
	    this.browserId = browserId;
	    this.mainHandler = new MainHandler(this, Looper.getMainLooper());
	  }
}
