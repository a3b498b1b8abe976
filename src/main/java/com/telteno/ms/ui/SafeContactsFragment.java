/*
 * Shows the call-blocker feature card, swapping between an enable button and the block-list and
 * settings buttons according to whether the feature is enabled. Tapping enable posts the feature
 * change, then queues a refresh. The block-list and settings buttons pass a message id to the base
 * class's security-code step, and handleMessage launches the matching activity for that id. While
 * resumed, a local broadcast receiver queues a refresh whenever remote settings report changes.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import app.core.AndroidVersion;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.LocalBroadcastHelper;
import app.core.SettingsProvider;

public class SafeContactsFragment extends BaseFeatureView implements View.OnClickListener, Handler.Callback, AppDialog.IDialogListener
{	
	private View blockListButton;
	private View settingsButton;
	private FsmsButton enableButton;

	private TextView titleText;
	private TextView descriptionText;
	
	private Activity activity;
	
	@Override
	final String getStatePrefix()
	{
		return "SafeContactsFragment";
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		
		View view = inflater.inflate(R.layout.view_call_blocker,container,false);
		UiHelper.readTag(view);
		
		ImageView featureImage = (ImageView)view.findViewById(R.id.feature_view_image);
		
		featureImage.setImageResource(R.drawable.icon_feature_call_blocker);
		

		ImageView featureStatusImage = (ImageView)view.findViewById(R.id.feature_view_status);
		// This card hides the status icon and uses only the title colour to show state.
		featureStatusImage.setVisibility(View.GONE);

		titleText = (TextView)view.findViewById(R.id.featureview_title_text);
		titleText.setText(R.string.CALL_BLOCKER_FEATURE_NAME);

		descriptionText = (TextView)view.findViewById(R.id.textFvcSafeContactsLong);

        // At KitKat and above, both the short and long descriptions are replaced.
        if (AndroidVersion.getSdkInt() >= android.os.Build.VERSION_CODES.KITKAT)
        {
            // KitKat specific descriptions
			((TextView)view.findViewById(R.id.textFvcSafeContactsShort)).setText(R.string.CALL_BLOCKER_SHORT_KITKAT);
			descriptionText.setText(R.string.CALL_BLOCKER_LONG_KITKAT);
        }

		blockListButton = view.findViewById(R.id.buttonBlockList);
		blockListButton.setOnClickListener(this);
		settingsButton = view.findViewById(R.id.buttonSettings);
		settingsButton.setOnClickListener(this);
		enableButton = (FsmsButton) view.findViewById(R.id.buttonEnable);
		enableButton.setOnClickListener(this);
		
		return view;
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
		
		FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText); 
		
		// The state is refreshed on each resume because changes made while paused are not tracked.
		refreshState();
		
		Context context = MobileSecurityApplication.getInstance();
		IntentFilter iFilter = new IntentFilter("rss.bc_remote_settings_handled");
		// The receiver is registered on the application context for the resumed period only,
		// paired with the unregister in onPause.
		LocalBroadcastHelper.getInstance(context).registerReceiver(settingsReceiver, iFilter);
	}
	
	@Override
	public final void onPause()
	{
		LocalBroadcastHelper.getInstance(MobileSecurityApplication.getInstance()).unregisterReceiver(settingsReceiver);
		super.onPause();
	}

	public void onClick (View v)
	{
		// Clicks on disabled views show the disabled-setting info and stop here.
		if (UiHelper.showSettingDisabledInfo(getHostActivity(), v))
			return;

		if (blockListButton.getId() == v.getId())
		{
			// Both screens are gated by the security code. The message id is what handleMessage
			// later matches to pick the activity.
			super.requireSecurityCode(MSG_OPEN_BLOCKLIST);
		}
		else if (settingsButton.getId() == v.getId())
		{
			super.requireSecurityCode(MSG_OPEN_SETTINGS);
		}
		else if (enableButton.getId() == v.getId())
		{
			// The change is posted, and the refresh is queued rather than run inline, so it runs
			// in handleMessage after this click returns.
			FeatureSettings.getInstance().postFeatureChange(FeatureType.CALL_BLOCKER.ordinal(), true);
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}
	
	private void refreshState()
	{
		if (FeatureType.CALL_BLOCKER.isEnabled(getHostActivity()))
		{
			blockListButton.setVisibility (View.VISIBLE);
			enableButton.setVisibility (View.GONE);
			settingsButton.setVisibility(View.VISIBLE);
			titleText.setTextColor (0xFF00BE5F);
		}
		else
		{
			// The block-list button becomes INVISIBLE and keeps its layout space, while the
			// settings button is GONE.
			blockListButton.setVisibility (View.INVISIBLE);
			enableButton.setVisibility (View.VISIBLE);
			settingsButton.setVisibility(View.GONE);
			
			// The enable button can be pressed only when setting "c2" reads exactly 1.
			boolean dependencies_ok = SettingsProvider.getInt(getHostActivity(), "c2") == 1;
			enableButton.setEditable(dependencies_ok);
			
			titleText.setTextColor (0xFFFFAB00);
		}
	}
	
	/**
	 * The ids must differ from each other and from those the base class handles, because unmatched
	 * ids fall through to super.handleMessage.
	 */
	private final static int MSG_OPEN_BLOCKLIST = 40;
	private final static int MSG_OPEN_SETTINGS = 50;
	private final static int MSG_REFRESH = 10;
	private final static int MSG_INVALID = 2;
	
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_INVALID:
			Toast.makeText(getHostActivity(), R.string.PASSWORD_INVALID, Toast.LENGTH_LONG).show();
			return true;
			
		case MSG_REFRESH:
			refreshState();
			return true;
		case MSG_OPEN_BLOCKLIST:
			{
			Intent i = new Intent(getHostActivity(), BlockListActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NEW_TASK with CLEAR_TASK starts the screen in a fresh task, clearing any existing
			// one.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Tells the block-list screen which feature opened it.
			i.putExtra("CALLING_ACTIVITY", FeatureType.CALL_BLOCKER.name());
			launchIntent(i);
			return true;
			}
		case MSG_OPEN_SETTINGS:
			{
			Intent i = new Intent(getHostActivity(), SafeContactsSettingsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			launchIntent(i);
			return true;
			}
		}
		
		// Any other id, including those the base class itself posts, goes to the base handler.
		return super.handleMessage(msg);
	}
	
	@Override
	protected final ClickableSpan createFallbackSpan()
	{
		final SafeContactsFragment fragment = this;
		return new ClickableSpan() 
		{
			@Override
			public void onClick(View widget) {
				// Opens quick tips on the activity stored in onAttach.
				UiHelper.openQuickTips(fragment.activity , 5, null);
			}
		};
	}
	
	private final String fragmentTag = "SafeContactsFragment";
	
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Ignores null intents and other actions, then refreshes only when the extras flag
        	// changes as true; missing extras count as no change.
        	if (intent == null) return;
        	if (! intent.getAction().equals("rss.bc_remote_settings_handled")) return;
        	
        	Bundle args = intent.getExtras();
        	boolean change = (args != null) ? args.getBoolean("rss.bc_extra_changes_happened", false) : false;
        	if (change)
        	{
        		handler.sendEmptyMessage(MSG_REFRESH);
        	}
        }   		
    };
}
