/*
 * Shows the browsing-protection feature card: a status icon and title, the list of browsers the
 * protection covers, and a prompt to make the app's own browser the system default. Below platform
 * level M, onCreateView binds SafeBrowsingService. Once it connects, a progress callback is
 * registered, and onDestroy unregisters it and unbinds. The service's package list and progress
 * reports feed the browser list. Setting changes and progress reports are posted to handler as
 * message ids, and handleMessage turns them into updateStatus calls or label changes. onResume
 * adds listeners and refreshes directly, while onPause removes them and drops queued messages. The
 * static checks let other screens ask whether the default-browser warning applies.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.browserhistory.ISafeBrowsingService;
import com.telteno.ms.browserhistory.ISafeBrowsingServiceCallback;
import com.telteno.ms.browserhistory.SafeBrowsingService;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;

import java.util.ArrayList;
import java.util.List;

import app.core.Activity2;
import app.core.AndroidVersion;
import app.core.FeatureType;
import app.core.ParentalControlDb;
import app.core.SettingsNotifier;
import app.core.SettingsListeners;
import app.core.SettingChangeEvent;

public class SafeBrowserFragment  extends BaseFeatureView implements View.OnClickListener, ApplicationSettingsNotifier.OnSettingsChangedListener, Handler.Callback, SettingsListeners.Listener
{
	private Activity activity;
	
	private ImageView featureStatusImage;
	
	private TextView titleText;
	private TextView descriptionText;
	private LinearLayout browsersContainer;
	private LinearLayout browsersList;
	
	@Override
	final String getStatePrefix()
	{
		return "SafeBrowserFragment";
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Values compared with the service's progress arg1: only stateUnknown shows the initializing
	 * label, and any other value counts as ready.
	 */
	private final int stateUnknown = 0;
	private final int stateReady = 1;
	
	/**
	 * Last state and count received in a progress message; both are overwritten on every message.
	 */
	private int initProgress = stateReady;
	private int progressCount = 0;
	
	/**
	 * Row and label of the platform's stock browser package, used by progress messages. These stay
	 * null when that package is not in the list, so progress messages then change no view.
	 */
	private View defaultBrowserItemView = null;
	private String defaultBrowserLabel = null;
	
	/**
	 * Holds the bindService result, so it stays false at level M and above, where no bind is made.
	 * onDestroy clears it, and both a late connection and progress messages are ignored while it
	 * is false.
	 */
	private boolean serviceBound = false;
	
	/**
	 * Posts the two progress values as a MSG_PROGRESS message, so that views are touched in
	 * handleMessage rather than inside the binder call.
	 */
	private final ISafeBrowsingServiceCallback.Stub serviceCallback = new ISafeBrowsingServiceCallback.Stub() {
		@Override
		public final void onProgress(int arg1, int arg2)
		{
			handler.sendMessage(handler.obtainMessage(1, arg1, arg2));
		}		
	};
	
	/**
	 * className is the resolved activity's class name, compared with BrowserActivity to tell
	 * whether the app's own browser is the default.
	 */
	private static class BrowserPackageInfo {
		public BrowserPackageInfo(String className, CharSequence label) {
			this.className = className;
			this.label = label;
		}
		final CharSequence label;
		final String className;
	}
	
	private ISafeBrowsingService safeBrowsingService = null;
	
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			new StringBuilder("onServiceConnected: ").append(className);
			// A connection that arrives after onDestroy has cleared the flag is ignored, so no
			// callback is registered on a view that is being torn down.
			if (!serviceBound) return;
			safeBrowsingService = ISafeBrowsingService.Stub.asInterface(service);
			try {
				// A failed registration is swallowed. updateStatus still runs, and it reads the
				// package list from the connected service.
				safeBrowsingService.registerCallback(serviceCallback);
			}
			catch (RemoteException e) {}
			updateStatus();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			new StringBuilder("onServiceDisconnected: ").append(className);
			// Once the service is gone, populateBrowsers skips the service list and shows only the
			// built-in browser entry.
			safeBrowsingService = null;
		}
	};
	
	private Button setAsDefaultButton;
	private View bottomSection;
	private View setAsDefaultIcon;
	private TextView setAsDefaultText;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		// The service is bound only below level M. At M and above the list holds only the built-in
		// entry, and the set-as-default section is used instead.
		if (AndroidVersion.getSdkInt() < android.os.Build.VERSION_CODES.M)
		{
			serviceBound = getHostActivity().bindService(new Intent(getHostActivity(), SafeBrowsingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		View view = inflater.inflate(R.layout.view_safe_browser, container, false);
		UiHelper.readTag(view);
		
		ImageView featureImage = (ImageView)view.findViewById(R.id.feature_view_image);
		
		featureImage.setImageResource(R.drawable.icon_feature_browsing_protection);
		
		featureStatusImage = (ImageView)view.findViewById(R.id.feature_view_status);
		
		titleText = (TextView)view.findViewById(R.id.featureview_title_text);
		descriptionText = (TextView)view.findViewById(R.id.safeBrowserDesc);
		
		String f = localizedString(R.string.FEATURE_SAFE_BROWSING);
		// The feature name fills both placeholders of the description string.
		descriptionText.setText(formatLocalized(R.string.SAFE_BROWSER_DESC_NORMAL, f, f));
		
		setAsDefaultButton = (Button)view.findViewById(R.id.buttonSetAsDefault);
		setAsDefaultButton.setOnClickListener(this);
		
		bottomSection = (View) view.findViewById(R.id.bottomSection);
		setAsDefaultIcon = (View) view.findViewById(R.id.iconSetAsDefault);
		setAsDefaultText = (TextView) view.findViewById(R.id.textSetAsDefault);
		
		browsersContainer = (LinearLayout)view.findViewById(R.id.browsersContainer);
		// The list stays hidden until updateStatus finds browsing protection or parental control
		// enabled.
		browsersContainer.setVisibility(View.GONE);
		browsersList = (LinearLayout)view.findViewById(R.id.browsersList);
	
		return view;
	}
	
	@Override
	public final void onDestroy()
	{
		if (serviceBound)
		{
			// The callback is unregistered before unbinding, and only if the connection was ever
			// made.
			if (safeBrowsingService != null)
			{
				try {
					safeBrowsingService.unregisterCallback(serviceCallback);
				} catch (RemoteException e) {}
			}
			getHostActivity().unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onDestroy();
	}
	
	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		linkifyText(descriptionText);
		
		// init is called before getInstance every time, here and in onPause.
		SettingsNotifier.init();
		SettingsNotifier.getInstance().addListener(this);
		
		ApplicationSettingsNotifier.getInstance().addListener(this);
		
		FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
		
		// A direct refresh, since onPause dropped any queued update messages.
		updateStatus();
	}
	
	@Override
	public final void onPause()
	{
		SettingsNotifier.init();
		SettingsNotifier.getInstance().removeListener(this);
		
		ApplicationSettingsNotifier.getInstance().removeListener(this);
		// Removes every queued message and callback, so no status update or progress change runs
		// while paused.
		handler.removeCallbacksAndMessages(null);
		
		super.onPause();
	}
	
	@Override
	public void onClick(View v)
	{
		// The disabled toast names parental control as the reason when that feature is on, and the
		// generic setting-disabled text otherwise.
		if (UiHelper.toastIfDisabled(MobileSecurityApplication.getInstance(),v, 
				FeatureType.PARENTAL_CONTROL.isEnabled(getHostActivity()) ? 
				R.string.DISABLED_BY_PARENTAL_CONTROL : R.string.SETTING_DISABLED_INFO)) {
			return;
		}

		if (v.getId() == setAsDefaultButton.getId()) {
			BrowserPackageInfo defaultBrowser = getDefaultBrowser(getHostActivity());
			if (defaultBrowser != null) {
				BrowserActivity.class.getName().equals(defaultBrowser.className);
			}
			// With no default browser resolved, the learn-more URL is opened through ACTION_VIEW,
			// leaving the system to pick a handler.
			if (defaultBrowser == null) {
				// No default browser: open the learn more page.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getLearnMoreUrl(getHostActivity())));
				launchIntent(intent);
			} else {
				// Show system settings.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent(intent);
			}
		}
	}
	
	@Override
	protected final ClickableSpan createFallbackSpan()
	{
		final SafeBrowserFragment fragment = this;
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Opens quick tips on the activity stored in onAttach.
				UiHelper.openQuickTips(fragment.activity , 0, null);
			}
		};
	}
	
	private void addBrowserItem(final String title, Drawable icon, final Intent launchIntent, String packageName)
	{
		View item = getHostActivity().getLayoutInflater().inflate(R.layout.view_safebrowsing_item, null);
		// Rows without a launch intent keep this fragment as listener, and onClick acts only on
		// the set-as-default button.
		item.setOnClickListener(this);
		// The row id comes from the title's hash, so two browsers with the same label get the same
		// id.
		item.setId(title.hashCode());
		ImageView image = (ImageView)item.findViewById(R.id.browserIcon);
		image.setImageDrawable(icon);
		TextView text = (TextView)item.findViewById(R.id.browserItemName);
	
		// Only the stock browser's row is tracked, so that progress messages can grey it out and
		// relabel it.
		if ("com.android.browser".equals(packageName))
		{			
			defaultBrowserItemView = item;
			defaultBrowserLabel = title;
		}
		
		text.setText(title);
		if (launchIntent != null) {
			final SafeBrowserFragment fragment = this;
			item.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					fragment.getHostActivity().startActivity(launchIntent);
				}
			});
		}
		browsersList.addView(item);
	}
	
	private void populateBrowsers()
	{
		// The list is rebuilt from scratch each time updateStatus runs with the feature on.
		browsersList.removeAllViews();
		
		boolean isParentalControlActive = FeatureType.PARENTAL_CONTROL.isEnabled(getHostActivity());
		
		
		// With parental control on, service browsers are not listed and only the built-in entry is
		// shown.
		if (!isParentalControlActive)
		{		
			List<String> allowedBrowsers = null;
			if (safeBrowsingService != null) {
				try {
					allowedBrowsers = safeBrowsingService.getUrls();
				} catch (RemoteException e) {
				}
			}
			
			// A missing service, a remote failure or a null reply all leave an empty list, so only
			// the built-in entry appears.
			if (allowedBrowsers == null)
				allowedBrowsers = new ArrayList<String>();
			
			Resources res = getHostActivity().getResources();
			
			PackageManager pm = getHostActivity().getPackageManager();
			for (String packageName : allowedBrowsers) {
				try {
					PackageInfo pi = pm.getPackageInfo(packageName, 0);
					// Packages that are not installed throw NameNotFoundException and are skipped.
					// A package with no launcher activity gets a null intent and a row that does
					// nothing on tap.
					addBrowserItem(String.valueOf(pi.applicationInfo.loadLabel(pm)), pi.applicationInfo.loadIcon(pm), pm.getLaunchIntentForPackage(pi.packageName), packageName);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
		
		// Entry for the app's own BrowserActivity, always added last with a fixed label and icon.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getHostActivity().getApplicationContext(), BrowserActivity.class);
		
		addBrowserItem("Veilig Browsen", getHostResources().getDrawable(R.drawable.icon_safe_browser), intent, null);
		
	}
	
	private void updateStatus()
	{
		Resources res = getHostResources();
		// The title starts with colour c12 and switches to c11 when the feature is off or another
		// browser is the default. So c12 remains only when the feature is on and the prompt is
		// hidden or shows no default.
		int textColorRes = R.color.c12;
		
		// Either browsing protection or parental control counts as active, so the list shows
		// whenever parental control is on.
		if (FeatureType.BROWSING_PROTECTION.isEnabled(getHostActivity()) ||
				FeatureType.PARENTAL_CONTROL.isEnabled(getHostActivity()))
		{
			featureStatusImage.setImageResource(R.drawable.icon_status_small_green);
			titleText.setText(res.getString(R.string.FEATURE_SAFE_BROWSING));
			browsersContainer.setVisibility(View.VISIBLE);
			populateBrowsers();
		}
		else
		{
			featureStatusImage.setImageResource(R.drawable.icon_status_small_yellow);
			titleText.setText(res.getString(R.string.FEATURE_TITLE_DISABLED_SAFE_BROWSING));
			browsersContainer.setVisibility(View.GONE);
			textColorRes = R.color.c11;
		}
		
		if (!shouldShowSetAsDefault(getHostActivity()))
		{
			bottomSection.setVisibility(View.GONE);
		}
		else
		{
			bottomSection.setVisibility(View.VISIBLE);
			
			BrowserPackageInfo defaultBrowser = getDefaultBrowser(getHostActivity());
			
			// No default browser: the warning icon is hidden, and the plain prompt text leaves the
			// title colour unchanged.
			if (defaultBrowser == null) {
				setAsDefaultIcon.setVisibility(View.GONE);
				setAsDefaultText.setText(
						formatLocalized(R.string.SET_AS_DEFAULT_BROWSER_TEXT, 
								localizedString(R.string.FEATURE_SAFE_BROWSER)));				
			}
			else
			{
				// Another browser is the default: its label goes into the warning text, and the
				// title turns c11.
				setAsDefaultIcon.setVisibility(View.VISIBLE);
				setAsDefaultText.setText(
						formatLocalized(R.string.SET_AS_DEFAULT_BROWSER_TEXT_WARNING, 
								defaultBrowser.label, 
								localizedString(R.string.FEATURE_SAFE_BROWSING),
								localizedString(R.string.FEATURE_SAFE_BROWSER)));
				textColorRes = R.color.c11;
			}
		}
		
		titleText.setTextColor(getHostResources().getColor(textColorRes));
	}
	
	@Override
	public final void onSettingChanged(ApplicationSettings.Key key)
	{
		if (key == ApplicationSettings.Key.ENABLE_BROWSING_PROTECTION ||
				key == ApplicationSettings.Key.DOLPHIN_ADDON_ENABLED)
		{
			// Posted rather than called, so that the views are updated from handleMessage.
			handler.sendEmptyMessage(MSG_UPDATESTATUS);
		}
	}

	/**
	 * The main screen's name for shouldShowSetAsDefault: whether the page has a warning to show.
	 */
	static public boolean hasWarning(Activity2 host)
	{
		return shouldShowSetAsDefault(host);
	}

	/**
	 * Returns false below level M, under parental control, or when that one package is installed.
	 * Otherwise it is true unless the default resolves to BrowserActivity. For example, on a level
	 * 30 device the system chooser gives true, another browser gives true, and BrowserActivity
	 * gives false.
	 */
	static public boolean shouldShowSetAsDefault(Activity2 host)
	{
		if (AndroidVersion.getSdkInt() < android.os.Build.VERSION_CODES.M)
			return false;
		
		if (FeatureType.PARENTAL_CONTROL.isEnabled(host))
			return false;
		
		if (AndroidVersion.isPackageInstalled(host, "com.mimeren.browser.android.jp"))
			return false;
		
		BrowserPackageInfo defaultBrowser = getDefaultBrowser(host);
		
		if (defaultBrowser == null)
			return true;
			
		return !BrowserActivity.class.getName().equals(defaultBrowser.className);
	}
	
	private static BrowserPackageInfo getDefaultBrowser(Activity2 host)
	{
		// The default browser is found by resolving a plain VIEW intent for the learn-more web
		// address with MATCH_DEFAULT_ONLY.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getLearnMoreUrl(host)));
		PackageManager pm = host.getPackageManager();
		ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		// Resolving to the platform's chooser activity means no default is set, which is reported
		// as null.
		if (ri != null && !ri.activityInfo.name.equals("com.android.internal.app.ResolverActivity"))
		{
			CharSequence label = pm.getApplicationLabel(ri.activityInfo.applicationInfo);
			return new BrowserPackageInfo(ri.activityInfo.name, label);
		}
		else
		{
			return null;
		}
	}
	
	private static String getLearnMoreUrl(Activity2 host)
	{
		String[] urls = host.getResources().getStringArray(R.array.LEARN_MORE_SELECTIONS_LISTVIEW_ITEMS_URL);
		if (urls.length > 0 && urls[0].startsWith("http"))
		{
			return urls[0].replace("https://", "http://");
		}
		
		return "http://www.vendor.example";
	}
	
	/**
	 * Message ids shared by the setting listeners, the service callback and handleMessage.
	 */
	private final static int MSG_UPDATESTATUS = 0;
	private final static int MSG_PROGRESS = 1;
	private final static int MSG_INVALID = 2;
	
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_INVALID:
			Toast.makeText(getHostActivity(), R.string.PASSWORD_INVALID, Toast.LENGTH_LONG).show();
			return true;
		
		case MSG_UPDATESTATUS:
			updateStatus();
			return true;
		case MSG_PROGRESS:
			// Progress that arrives after unbinding is consumed without touching views.
			if (!serviceBound) return true;
			initProgress = msg.arg1;
			progressCount = msg.arg2;
			if (defaultBrowserItemView != null)
			{
				TextView text = (TextView)defaultBrowserItemView.findViewById(R.id.browserItemName);
				// Example: arg1 0 and arg2 3 show the label followed by the initializing text and
				// 3 in brackets, with the row disabled and light grey. Any other arg1 restores the
				// plain label, enabled and black.
				if (initProgress == stateUnknown)
				{
					text.setText(String.format(defaultBrowserLabel + " [%s  %d]", 
							getHostActivity().getResources().getString(R.string.INITIALIZING),
							progressCount));
					defaultBrowserItemView.setEnabled(false);
					text.setTextColor(0xFFBFBFBF);
				}
				else
				{
					text.setText(defaultBrowserLabel);
					defaultBrowserItemView.setEnabled(true);
					text.setTextColor(0xFF000000);
				}
			}
			return true;
		}
		// Returning false leaves unknown message ids to other handling.
		return false;
	}

	@Override
	public final void onSettingChanged(SettingChangeEvent event)
	{		
		// Toggling parental control changes both the list and the prompt, so a full status refresh
		// is posted.
		if (event.setting == ParentalControlDb.Setting.PARENTAL_CONTROL_ENABLED)
		{
			handler.sendEmptyMessage(MSG_UPDATESTATUS);
		}
	}
}
