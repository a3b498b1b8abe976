/*
 * Drives the parental-control settings screen. A main switch turns the feature on or off. Below
 * it, the time-limit switch, the content-blocking entries, the security-code change, the email
 * field and the accessibility entry are usable only while the feature and its stored setting are
 * both on. User actions go through dispatchAction, which posts a numeric message code straight to
 * the handler when SecurityCodeCache reports the code verified, and otherwise hands it to the base
 * class's security-code path; handleMessage then carries the action out. Results of started
 * sub-screens come back through onActivityResult, and refreshState redraws every view from
 * ParentalControlDb, the usage tracker and the loaded application list. Listeners are attached in
 * onResume and detached in onStop.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.common.DeviceComplianceChecker;
import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.engine.SecurityCodeCache;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.reputation.OrspCommon;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.ui.dialogs.AccessibilityInfoDialog;
import com.telteno.ms.ui.dialogs.BaseDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.core.Activity2;
import app.core.AppAccessManager;
import app.core.ApplicationControl;
import android.content.Loader;
import app.core.LoaderManagerCompat;
import app.core.DeviceAdminManager;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.ParentalControlDb;
import app.core.SettingChangeEvent;
import app.core.SettingsListeners;
import app.core.SettingsNotifier;

public class ParentalControlFragment extends BaseFeatureView
  implements FsmsSimpleSwitchItem.OnCheckedChangeListener, SettingsListeners.Listener, View.OnClickListener, View.OnFocusChangeListener, BaseDialog.DialogResultListener, LoaderManagerCompat.LoaderCallbacks
{
  /**
   * App-control helper from FeatureSettings, assigned in onViewCreated; its usageTracker holds the
   * time-limit flag and the package list counted by refreshState.
   */
  private AppAccessManager settings;
  /**
   * Built in onActivityCreated, which runs after onViewCreated, so it exists before the first
   * refreshState from onResume.
   */
  private WebContentCategoryToUiHelper webCategories;
  private TrustedNumberFragment trustedNumberFragment;
  private View timeLimitCommand;
  private View contentBlockingTitle;
  private View contentBlockingDesc;
  private FsmsSimpleSwitchItem mainSwitch;
  private FsmsNumberedSettingItem webContentItem;
  private FsmsNumberedSettingItem appsItem;
  private View settingsTitle;
  private FsmsSettingItem changeSecCodeItem;
  private View emailAddressTitle;
  private View emailAddressDesc;
  private View emailAddressWarning;
  private EditText emailAddressEdit;
  private FsmsSettingItem enableAccessibilityItem;
  private TextView description;
  private FsmsSimpleSwitchItem timeLimitSwitch;
  private TextView timeLimitText;
  /**
   * Stays null until onLoadFinished receives a non-null list; until then refreshState shows 0 on
   * the apps item.
   */
  private Integer appCount;

  /**
   * Takes the blocked category codes from ParentalControlDb and removes every code that any
   * web-category UI item lists, so it returns how many blocked codes no UI item covers. For
   * example, blocked {a, b, c} with items covering a and b gives 1. Vector.remove drops only the
   * first match, so a code stored twice leaves one copy counted.
   */
  private int countUnselectedCategories()
  {
    Vector<String> categories = ParentalControlDb.getInstance().getBlockedCategories();
    Iterator itemIterator = this.webCategories.items.iterator();
    while (itemIterator.hasNext())
    {
      Iterator<OrspCommon.OrspCategory> categoryIterator = ((IconCheckBoxListAdapter.WebCategoryListItem)itemIterator.next()).categories.iterator();
      while (categoryIterator.hasNext())
        categories.remove(categoryIterator.next().code);
    }
    return categories.size();
  }

  private void dispatchAction(int action)
  {
    boolean verified = SecurityCodeCache.getInstance().verified;
    // Focus on the email field is kept only for the email action (202) when the code is already
    // verified; in every other case it is cleared, so an unverified user cannot start typing while
    // the code is being requested.
    if ((action != 202) || (!verified))
      this.emailAddressEdit.clearFocus();
    if (verified)
    {
      this.handler.sendEmptyMessage(action);
      return;
    }
    // Enabling (203) uses sendWithSecurityCode, and every other unverified action uses
    // requireSecurityCode; both belong to the base class.
    if (action == 203)
    {
      super.sendWithSecurityCode(203, true, null);
      return;
    }
    super.requireSecurityCode(action);
  }

  private void refreshState()
  {
    Activity2 activity = getHostActivity();
    if (activity == null)
      return;
    boolean featureEnabled = FeatureType.PARENTAL_CONTROL.isEnabled(activity);
    // The main switch follows the feature flag alone, but every sub-setting also needs the stored
    // PARENTAL_CONTROL_ENABLED setting.
    boolean enabled = featureEnabled && ParentalControlDb.getInstance().getSetting(ParentalControlDb.Setting.PARENTAL_CONTROL_ENABLED);
    this.mainSwitch.setChecked(featureEnabled);
    this.mainSwitch.setActivated(featureEnabled);
    Integer timeLimitsSetting = this.settings.usageTracker.getSettingInteger2(ApplicationControl.Setting.TIME_LIMITS_ENABLED);
    // A missing stored value counts as off, as does 0; any other integer counts as on.
    boolean timeLimitsEnabled = (timeLimitsSetting != null) && (timeLimitsSetting.intValue() != 0);
    this.timeLimitSwitch.setChecked(timeLimitsEnabled);
    this.timeLimitSwitch.setEnabled(enabled);
    this.timeLimitText.setEnabled(enabled);
    // The time-limit command needs both the feature and time limits on, so switching time limits
    // off greys it out.
    this.timeLimitCommand.setEnabled(enabled && timeLimitsEnabled);
    this.contentBlockingTitle.setEnabled(enabled);
    this.contentBlockingDesc.setEnabled(enabled);
    this.webContentItem.setEnabled(enabled);
    this.appsItem.setEnabled(enabled);
    this.webContentItem.setItemNumber(countUnselectedCategories());
    // Once the loader has reported, the number shown comes from the tracker's package list rather
    // than from appCount itself.
    if (this.appCount != null)
    {
      ArrayList<String> packageNames = this.settings.usageTracker.getPackageNames(true);
      this.appsItem.setItemNumber(packageNames.size());
    }
    else
    {
      this.appsItem.setItemNumber(0);
    }
    this.settingsTitle.setEnabled(enabled);
    this.changeSecCodeItem.setEnabled(enabled);
    this.emailAddressTitle.setEnabled(enabled);
    this.emailAddressDesc.setEnabled(enabled);
    this.emailAddressWarning.setEnabled(enabled);
    this.emailAddressEdit.setEnabled(enabled);
    this.enableAccessibilityItem.setEnabled(enabled);
    // The accessibility item is only shown while the accessibility service still has to be enabled
    if (!(featureEnabled && FsAccessibility.isJellyBeanSupported(activity) && !FsAccessibility.isAccessibilityFlagSet(activity)))
    {
      this.enableAccessibilityItem.setVisibility(8);
      if (getView() != null)
        getView().findViewById(R.id.separatorAccessibility).setVisibility(8);
    }
    FeatureViewTitleTextSizeSetter.applyFeatureStyle(this.mainSwitch.text);
    linkifyText(this.description);
  }

  @Override
  protected final ClickableSpan createFallbackSpan()
  {
    return new ClickableSpan()
    {
      @Override
      public void onClick(View view)
      {
        UiHelper.openQuickTips(ParentalControlFragment.this.getHostActivity(), 4, null);
      }
    };
  }

  @Override
  final String getStatePrefix()
  {
    return "ParentalControlFragment";
  }

  @Override
  public boolean handleMessage(Message message)
  {
    // 194 comes from onItemChecked when the main switch differs from the feature state. If the
    // stored setting is off, verification is dropped and the switch snaps back to the feature
    // state. Switching on goes to 203 only when a password is set and device admin is active;
    // otherwise the setup wizard opens with request 193. Switching off dispatches 195 only when
    // the database reports parental control enabled.
    if (message.what == 194)
    {
      if (!ParentalControlDb.getInstance().getSetting(ParentalControlDb.Setting.PARENTAL_CONTROL_ENABLED))
      {
        this.emailAddressEdit.clearFocus();
        SecurityCodeCache.getInstance().verified = false;
        this.trustedNumberFragment.securityCodeVerified = false;
        Toast.makeText(getHostActivity(), R.string.SETTING_DISABLED_INFO, 0).show();
        this.mainSwitch.setChecked(FeatureType.PARENTAL_CONTROL.isEnabled(getHostActivity()));
      }
      else if (this.mainSwitch.isChecked())
      {
        if (FSMSPasswordUtility.isPasswordSet() && DeviceAdminManager.getInstance().isDeviceAdminActive())
        {
          dispatchAction(203);
        }
        else
        {
          Intent intent = new Intent(getHostActivity(), AntiTheftSettingUpActivity.class);
          intent.putExtra("wizard.extra_type", 1);
          startPageForResult(intent, 193);
        }
      }
      else if (ParentalControlDb.getInstance().isParentalControlEnabled())
      {
        dispatchAction(195);
      }
    }
    else if (message.what == 195)
    {
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
      FeatureSettings.getInstance().postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), false);
    }
    else if (message.what == 203)
    {
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
      Activity2 activity = getHostActivity();
      String email = ApplicationSettings.getInstance().getString(ApplicationSettings.Key.EMAIL_ADDRESS);
      // Email is ready only when it is non-empty and hasAccountEmail returns false for it;
      // accessibility is ready unless the platform supports it and the service is off.
      boolean emailReady = (email != null) && (email.length() > 0) && (!TrustedNumberFragment.hasAccountEmail(activity, email));
      boolean accessibilityReady = !(FsAccessibility.isJellyBeanSupported(activity) && !FsAccessibility.isServiceEnabled(activity));
      // arg1 == 1 enables the feature without the setup wizard; arg2 == 1 runs the device compliance check afterwards
      if ((message.arg1 != 1) && ((!emailReady) || (!accessibilityReady)))
      {
        Intent intent = new Intent(getHostActivity(), AntiTheftSettingUpActivity.class);
        intent.putExtra("wizard.extra_type", 1);
        startPageForResult(intent, 193);
      }
      else
      {
        SecurityCodeCache.getInstance().verified = true;
        this.trustedNumberFragment.securityCodeVerified = true;
        FeatureSettings.getInstance().postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), true);
        if (message.arg2 == 1)
          this.handler.sendEmptyMessageDelayed(206, 100L);
      }
    }
    else if (message.what == 2)
    {
      this.emailAddressEdit.clearFocus();
      SecurityCodeCache.getInstance().verified = false;
      this.trustedNumberFragment.securityCodeVerified = false;
      refreshState();
      Toast.makeText(getHostActivity(), R.string.PASSWORD_INVALID, 1).show();
    }
    else if (message.what == 4)
    {
      this.emailAddressEdit.clearFocus();
      SecurityCodeCache.getInstance().verified = false;
      this.trustedNumberFragment.securityCodeVerified = false;
      refreshState();
    }
    else if (message.what == 196)
    {
      refreshState();
    }
    else if (message.what == 197)
    {
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
      Intent intent = new Intent(getHostActivity(), ParentalControlApplicationListActivity.class);
      intent.putExtra("extra_is_set_time_limits_mode", true);
      // Result handled in onActivityResult under request 192.
      startPageForResult(intent, 192);
    }
    else if (message.what == 198)
    {
      // The switch state has already changed when 198 arrives. Off stores false. On stores true
      // directly only after a first successful setup (pref_time_limit_once); otherwise 197 opens
      // the app list first, and onActivityResult with 192 finishes the job.
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
      boolean timeLimitSetOnce = getHostActivity().getSharedPreferences("fsms_shared.prefs", 0).getBoolean("pref_time_limit_once", false);
      if (!this.timeLimitSwitch.isChecked())
      {
        this.settings.usageTracker.setSettingBoolean(ApplicationControl.Setting.TIME_LIMITS_ENABLED, false);
        refreshState();
      }
      else if (timeLimitSetOnce)
      {
        this.settings.usageTracker.setSettingBoolean(ApplicationControl.Setting.TIME_LIMITS_ENABLED, true);
        refreshState();
      }
      else
      {
        this.handler.sendEmptyMessage(197);
      }
    }
    else if (message.what == 199)
    {
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
      startPage(new Intent(getHostActivity(), ParentalControlWebCategoriesActivity.class));
    }
    else if (message.what == 200)
    {
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
      Intent intent = new Intent(getHostActivity(), ParentalControlApplicationListActivity.class);
      intent.putExtra("extra_is_set_time_limits_mode", false);
      startPage(intent);
    }
    else if (message.what == 201)
    {
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
      Intent intent = new Intent(getHostActivity(), SecurityCodeChangeActivity.class);
      intent.putExtra("CALLING_ACTIVITY", FeatureType.PARENTAL_CONTROL.name());
      startPage(intent);
    }
    else if (message.what == 202)
    {
      // 202 only records verification, which lets the email field keep the focus it just received.
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
    }
    else if (message.what == 204)
    {
      // This intent is passed to requestAccessibilitySettings together with the extra
      // intent_show_pc.
      Intent intent = new Intent(getHostActivity(), MainActivity.class);
      intent.putExtra("intent_show_pc", true);
      FsAccessibility.requestAccessibilitySettings(getHostActivity(), intent);
    }
    else if (message.what == 205)
    {
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
      // The user's answer returns through onDialogResult under the same tag.
      AccessibilityInfoDialog dialog = new AccessibilityInfoDialog();
      dialog.dismissedFlag = true;
      dialog.show(getChildFragmentManager(), "dialog_he89f,an-safdj");
    }
    else
    {
      // Codes this fragment does not handle go to the base class; every handled code returns true.
      if (message.what != 206)
        return super.handleMessage(message);
      DeviceComplianceChecker checker = new DeviceComplianceChecker(getHostActivity());
      if (!checker.compliant)
      {
        Intent intent = new Intent(getHostActivity(), DeviceComplianceActivity.class);
        // The checker instance is handed to DeviceComplianceActivity; its result returns under
        // request 191.
        intent.putExtra("09f7u fgk", checker);
        startPageForResult(intent, 191);
      }
    }
    return true;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    // Written into the host activity's intent before super.onActivityCreated runs.
    getHostActivity().getIntent().putExtra("extra_editor_type", 501);
    // trustedNumberFragment was found in onViewCreated, which runs earlier, so it is set here.
    this.trustedNumberFragment.securityCodeVerified = SecurityCodeCache.getInstance().verified;
    this.webCategories = new WebContentCategoryToUiHelper(getHostActivity());
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Handled only when a password exists after the wizard; without one, request 193 matches no
    // branch and nothing happens.
    if ((requestCode == 193) && FSMSPasswordUtility.isPasswordSet())
    {
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
      // A result of 0 (RESULT_CANCELED) changes nothing. Any other result sets the feature on only
      // for -1 (RESULT_OK), so a custom result such as 1 turns it off; the compliance check runs
      // either way.
      if (resultCode != 0)
      {
        FeatureSettings.getInstance().postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), resultCode == -1);
        this.handler.sendEmptyMessage(206);
      }
    }
    else if (requestCode == 192)
    {
      // On success the one-time preference is recorded, so later 198 messages enable time limits
      // without reopening the app list.
      if (resultCode == -1)
      {
        getHostActivity().getSharedPreferences("fsms_shared.prefs", 0).edit().putBoolean("pref_time_limit_once", true).apply();
        this.settings.usageTracker.setSettingBoolean(ApplicationControl.Setting.TIME_LIMITS_ENABLED, true);
        this.handler.sendEmptyMessage(196);
        return;
      }
      // A cancelled first setup unchecks the switch. The stored flag was never set to true on that
      // path, so onItemChecked sees no difference and dispatches nothing.
      if (!getHostActivity().getSharedPreferences("fsms_shared.prefs", 0).getBoolean("pref_time_limit_once", false))
        this.timeLimitSwitch.setChecked(false);
    }
    else if (requestCode == 191)
    {
      SecurityCodeCache.getInstance().verified = true;
      this.trustedNumberFragment.securityCodeVerified = true;
    }
  }

  @Override
  public void onClick(View view)
  {
    // Each clickable item maps to one action code; any other view is ignored.
    if (view.getId() == this.timeLimitCommand.getId())
    {
      dispatchAction(197);
      return;
    }
    if (view.getId() == this.webContentItem.getId())
    {
      dispatchAction(199);
      return;
    }
    if (view.getId() == this.appsItem.getId())
    {
      dispatchAction(200);
      return;
    }
    if (view.getId() == this.changeSecCodeItem.getId())
    {
      dispatchAction(201);
      return;
    }
    if (view.getId() == this.enableAccessibilityItem.getId())
    {
      dispatchAction(205);
    }
  }

  @Override
  public final void onDialogResult(String tag, int result, Bundle extras)
  {
    if ("dialog_he89f,an-safdj".equals(tag))
    {
      // Only -1 (RESULT_OK) continues to the accessibility settings; any other result just closes
      // the dialog.
      if (-1 == result)
        this.handler.sendEmptyMessage(204);
      return;
    }
    super.onDialogResult(tag, result, extras);
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    if ((view.getId() == this.emailAddressEdit.getId()) && (hasFocus))
      dispatchAction(202);
  }

  @Override
  public final void onItemChecked(FsmsSimpleSwitchItem item, boolean checked)
  {
    // Both switches compare the new state with the stored one, so a setChecked from refreshState
    // that matches storage triggers no action.
    if (item.getId() == this.mainSwitch.getId())
    {
      if (FeatureType.PARENTAL_CONTROL.isEnabled(getHostActivity()) != checked)
        this.handler.sendEmptyMessage(194);
    }
    else if (item.getId() == this.timeLimitSwitch.getId())
    {
      Integer timeLimitsSetting = this.settings.usageTracker.getSettingInteger2(ApplicationControl.Setting.TIME_LIMITS_ENABLED);
      boolean timeLimitsEnabled = (timeLimitsSetting != null) && (timeLimitsSetting.intValue() != 0);
      if (timeLimitsEnabled != checked)
        dispatchAction(198);
    }
  }

  @Override
  public final void onLoadFinished(Loader loader, Object data)
  {
    List list = (List)data;
    // A null result leaves appCount unchanged and schedules no redraw.
    if (list == null)
      return;
    this.appCount = Integer.valueOf(list.size());
    this.handler.sendEmptyMessage(196);
  }

  @Override
  public final void onLoaderReset()
  {
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // The extra is removed before use, so the automatic enable runs once per intent and not on
    // every later resume.
    if (getHostActivity().getIntent().getBooleanExtra("extra_09gdnb276  ,sj", false))
    {
      getHostActivity().getIntent().removeExtra("extra_09gdnb276  ,sj");
      if (SecurityCodeCache.getInstance().verified)
      {
        Message message = this.handler.obtainMessage(203, 1, 1);
        this.handler.sendMessage(message);
      }
      else
      {
        // On this path refreshState is not called directly; the handled messages redraw later.
        super.sendWithSecurityCode(203, true, null);
      }
    }
    else
    {
      refreshState();
    }
    this.mainSwitch.setOnCheckedChangedListener(this);
    this.timeLimitSwitch.setOnCheckedChangedListener(this);
    this.timeLimitCommand.setOnClickListener(this);
    this.webContentItem.setOnClickListener(this);
    this.appsItem.setOnClickListener(this);
    this.changeSecCodeItem.setOnClickListener(this);
    this.enableAccessibilityItem.setOnClickListener(this);
    // init is called before getInstance, here and in onStop.
    SettingsNotifier.init();
    SettingsNotifier.getInstance().addListener(this);
  }

  @Override
  public final void onSettingChanged(SettingChangeEvent event)
  {
    if (event.setting == ParentalControlDb.Setting.PARENTAL_CONTROL_ENABLED)
      this.handler.sendEmptyMessage(196);
  }

  @Override
  public final void onStop()
  {
    // Verification is dropped when the feature is on or the activity is finishing. A stop with the
    // feature off keeps it, so coming back does not ask for the code again.
    if ((FeatureType.PARENTAL_CONTROL.isEnabled(getHostActivity())) || (getHostActivity().isFinishing()))
    {
      this.emailAddressEdit.clearFocus();
      SecurityCodeCache.getInstance().verified = false;
      this.trustedNumberFragment.securityCodeVerified = false;
    }
    SettingsNotifier.init();
    SettingsNotifier.getInstance().removeListener(this);
    // Only the main switch listener is removed here; the other listeners stay attached until
    // onResume sets them again.
    this.mainSwitch.setOnCheckedChangedListener(null);
    super.onStop();
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.mainSwitch = ((FsmsSimpleSwitchItem)view.findViewById(R.id.parental_control_main_switch));
    this.description = ((TextView)view.findViewById(R.id.parental_control_description));
    this.timeLimitSwitch = ((FsmsSimpleSwitchItem)view.findViewById(R.id.timeLimitFeatureSwitch));
    this.timeLimitText = ((TextView)view.findViewById(R.id.timeLimitText));
    this.timeLimitCommand = view.findViewById(R.id.timeLimitCommand);
    this.contentBlockingTitle = view.findViewById(R.id.contentBlockingTitle);
    this.contentBlockingDesc = view.findViewById(R.id.contentBlockingDesc);
    this.webContentItem = ((FsmsNumberedSettingItem)view.findViewById(R.id.contentBlockingWebContentItem));
    this.appsItem = ((FsmsNumberedSettingItem)view.findViewById(R.id.contentBlockingAppsItem));
    this.settingsTitle = view.findViewById(R.id.settingsTitle);
    this.changeSecCodeItem = ((FsmsSettingItem)view.findViewById(R.id.changeSecCodeItem));
    this.emailAddressTitle = view.findViewById(R.id.email_address_title);
    this.emailAddressDesc = view.findViewById(R.id.email_address_desc);
    this.emailAddressWarning = view.findViewById(R.id.email_address_warning);
    this.emailAddressEdit = ((EditText)view.findViewById(R.id.email_address_edit_text));
    // Gaining focus dispatches action 202, which clears the focus again unless the code is
    // verified.
    this.emailAddressEdit.setOnFocusChangeListener(this);
    this.enableAccessibilityItem = ((FsmsSettingItem)view.findViewById(R.id.enableAccessibility));
    // Long-press is disabled, so the action-mode callback below is the only way to reach text
    // selection.
    this.emailAddressEdit.setLongClickable(false);
    // Text selection actions are only allowed once the security code has been verified
    this.emailAddressEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback()
    {
      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item)
      {
        return false;
      }

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu)
      {
        return SecurityCodeCache.getInstance().verified;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode)
      {
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu)
      {
        // Returning false means the menu is never modified after creation, and no item click is
        // handled.
        return false;
      }
    });
    this.trustedNumberFragment = ((TrustedNumberFragment)getChildFragmentManager().findFragmentById(R.id.trusted_number_fragment));
    this.settings = FeatureSettings.getInstance().getAppControlHelper();
    // Loader id 0 is created by onCreateLoader; its list reaches onLoadFinished and sets appCount.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.view_parental_control_2, container, false);
    UiHelper.readTag(view);
    return view;
  }

  @Override
  public final Loader onCreateLoader(int id, Bundle args)
  {
    return new ApplicationListAsyncTaskLoader(getHostActivity());
  }
}
