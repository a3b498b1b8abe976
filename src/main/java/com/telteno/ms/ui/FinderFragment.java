/*
 * Backs the Device Finder screen: three switches (locate, alarm, lock with wipe), a trusted-number
 * child fragment and a connect button. A switch change is compared with the stored command state
 * and, if different, posted to the handler; handleMessage enables commands directly, while
 * disabling goes through sendSettingChange with a MSG_DISABLE_* id that handleMessage also
 * handles. When a command is unsupported, a dialog leads to system settings via
 * startActivityForResult, and onActivityResult enables the commands and refreshes. The shared
 * SecurityCodeCache.codeRequired flag is set after gated actions when parental control is on and
 * cleared on pause, SIM change or invalid code.
 */
package com.telteno.ms.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.engine.SecurityCodeCache;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.EnableDeviceAdministratorDialog;
import com.telteno.ms.ui.dialogs.EnableLocationServicesDialog;

import java.util.EnumSet;

import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;
import app.core.AntiTheftSettings.Column;
import app.core.AntiTheftSettings.Command;
import app.core.AppState;
import app.core.AppUpdateManager;
import app.core.DeviceAdminManager;
import app.core.FeatureType;

/**
 * Fragment for configuring Device Finder settings.
 */
public class FinderFragment extends BaseFeatureView implements
        FsmsSimpleSwitchItem.OnCheckedChangeListener,
        BaseDialog.DialogResultListener,
        AntiTheftSettings.Listener,
        View.OnClickListener,
        View.OnFocusChangeListener
{

    private FsmsSimpleSwitchItem locateSwitch;
    private FsmsSimpleSwitchItem alarmSwitch;
    private FsmsSimpleSwitchItem lockSwitch;
    private FsmsBasicSettingItem wipeSwitch;
    private TextView descriptionView;
    private TextView connectToSafeText;
    private Button connectToSafeButton;
    private TextView titleView;
    private TextView locateText;
    private TextView alarmText;
    private TextView lockText;
    private TextView wipeText;
    private TextView advancedSettingsTitle;
    private TrustedNumberFragment trustedNumberFragment;
    private EditText trustedNumberEdit;
    private ImageView phonebookButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.view_finder, container, false);

        UiHelper.readTag(view);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView)view.findViewById(R.id.finder_title);

        String appName = getString(R.string.SAFE_SERVICE_NAME);

        descriptionView = (TextView)view.findViewById(R.id.finder_description);
        descriptionView.setText(getString(R.string.FINDER_DESCRIPTION, appName));
        connectToSafeText = (TextView)view.findViewById(R.id.finder_description_connect_to_safe);
        connectToSafeText.setText(getString(R.string.FINDER_DESCRIPTION_CONNECT_TO_SAFE, appName));
        connectToSafeButton = (Button)view.findViewById(R.id.finder_button_connect_to_safe);
        connectToSafeButton.setOnClickListener(this);
        locateSwitch = (FsmsSimpleSwitchItem)view.findViewById(R.id.finder_locate_switch);
        alarmSwitch = (FsmsSimpleSwitchItem)view.findViewById(R.id.finder_alarm_switch);
        lockSwitch = (FsmsSimpleSwitchItem)view.findViewById(R.id.finder_lock_switch);
        wipeSwitch = (FsmsBasicSettingItem)view.findViewById(R.id.finder_wipe_switch);
        // The wipe item gets no listener; wipe is enabled and disabled together with lock in
        // handleMessage.
        locateSwitch.setOnCheckedChangedListener(this);
        alarmSwitch.setOnCheckedChangedListener(this);
        lockSwitch.setOnCheckedChangedListener(this);
        locateText = (TextView)view.findViewById(R.id.finder_locate_text);
        alarmText = (TextView)view.findViewById(R.id.finder_alarm_text);
        lockText = (TextView)view.findViewById(R.id.finder_lock_text);
        wipeText = (TextView)view.findViewById(R.id.finder_wipe_text);
        advancedSettingsTitle = (TextView)view.findViewById(R.id.finder_advanced_settings_title);
        trustedNumberFragment = (TrustedNumberFragment)getChildFragmentManager().findFragmentById(R.id.trusted_number_fragment);
        trustedNumberEdit = (EditText)view.findViewById(R.id.trusted_number_edit_text);
        trustedNumberEdit.setOnFocusChangeListener(this);
        trustedNumberEdit.setLongClickable(false);
        // Long-press is off and this callback gates the selection menu: onCreateActionMode returns
        // codeRequired, so the menu can appear only while that flag is true, and it offers no
        // prepared or clickable items.
        trustedNumberEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() 
        {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
            {
                return false;
            }
            
            @Override
            public void onDestroyActionMode(ActionMode mode) 
            {
                // empty
            }
            
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) 
            {
                return SecurityCodeCache.getInstance().codeRequired;
            }
            
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) 
            {
                return false;
            }
        });
        // Its click listener is attached in onResume.
        phonebookButton = (ImageView)view.findViewById(R.id.trusted_number_phonebook_button);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        getActivity().getIntent().putExtra("extra_editor_type", 502);
        trustedNumberFragment.embedded = true;

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Reloads from settings on every resume so the switches match changes made while the
        // screen was hidden.
        refreshUi();

        AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
        // Paired with removeListener in onPause; onActivityResult adds it again as well.
        antiTheftManager.getRemoteCommandHandler().addListener(this);
        
        phonebookButton.setOnClickListener(this);
    }

    @Override
    public final void onPause()
    {
        // Only when the state is saved or the activity is finishing: focus leaves the
        // trusted-number edit, and with parental control on the shared codeRequired flag is reset.
        if (isStateSaved() || getActivity().isFinishing())
        {
            trustedNumberEdit.clearFocus();
            if (FeatureType.PARENTAL_CONTROL.isEnabled(getActivity()))
            {
                SecurityCodeCache.getInstance().codeRequired = false;
            }
        }

        AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
        antiTheftManager.getRemoteCommandHandler().removeListener(this);

        super.onPause();
    }

    @Override
    final String getStatePrefix()
    {
        return "FinderFragment";
    }

    private void refreshUi()
    {
        // A single feature flag gates the enabled state of every control below.
        boolean enabled = FeatureType.FINDER.isEnabled(getActivity());

        titleView.setActivated(enabled);

        // Visibility only goes to GONE here; when the feature is disabled these views keep
        // whatever visibility they already have.
        if (enabled) 
        {
            connectToSafeText.setVisibility(View.GONE);
            connectToSafeButton.setVisibility(View.GONE);
        }
        
        locateSwitch.setEnabled(enabled);
        locateText.setEnabled(enabled);
        alarmSwitch.setEnabled(enabled);
        alarmText.setEnabled(enabled);
        lockSwitch.setEnabled(enabled);
        lockText.setEnabled(enabled);
        wipeSwitch.setEnabled(enabled);
        wipeText.setEnabled(enabled);
        advancedSettingsTitle.setEnabled(enabled);

        if (trustedNumberFragment != null)
        {
            // The advanced-settings title stays only if the child shows a trusted number or an
            // email field.
            boolean settingsVisible = trustedNumberFragment.showTrustedNumber | trustedNumberFragment.showEmailField;
            
            if (settingsVisible) 
            {
                // Pushes the enabled state into the child fragment's whole view tree.
                UiHelper.setEnabledRecursively(trustedNumberFragment.getView(), enabled);
            }
            else 
            {
                advancedSettingsTitle.setVisibility(View.GONE);
            }
        }
        else
        {
            advancedSettingsTitle.setVisibility(View.GONE);
        }

        AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
        AntiTheftSettings antiTheftSettings = antiTheftManager.getRemoteCommandHandler();
        EnumSet<Command> enabledCommands = antiTheftSettings.getEnabledCommands();

        // Checked only when the command is both enabled in settings and supported, so an enabled
        // but unsupported command shows unchecked. onItemChecked builds oldState from this same
        // expression, so if setChecked reaches that listener, old and new match and nothing is
        // posted.
        locateSwitch.setChecked(enabledCommands.contains(Command.COMMAND_LOCATE) &&
               antiTheftManager.isCommandSupported(Command.COMMAND_LOCATE));

        alarmSwitch.setChecked(enabledCommands.contains(Command.COMMAND_ALARM) &&
                antiTheftManager.isCommandSupported(Command.COMMAND_ALARM));

        lockSwitch.setChecked(enabledCommands.contains(Command.COMMAND_LOCK) &&
                antiTheftManager.isCommandSupported(Command.COMMAND_LOCK));

        // Shares the FEATURE size cache with other feature titles.
        FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleView);
        
        linkifyText(descriptionView);
    }

    @Override
    protected final ClickableSpan createFallbackSpan()
    {
        return new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                UiHelper.openQuickTips(getActivity(), 7, null);
            }
        };
    }

    private void sendSettingChange(int notificationType)
    {
        boolean codeRequired = SecurityCodeCache.getInstance().codeRequired;
        
        // The second argument is true only with parental control on and codeRequired false; with
        // parental control off it is always false.
        sendWithSecurityCode(notificationType, FeatureType.PARENTAL_CONTROL.isEnabled(getActivity()) && !codeRequired, "settings change");
    }

    @Override
    public void onClick(View v) 
    {
        if (v.getId() == connectToSafeButton.getId()) 
        {
            final Intent safeLoginIntent = new Intent(getActivity(), SafeloginActivity.class);
            // Started without a request code, so no result comes back here.
            startActivity(safeLoginIntent);
        } 
        else if (v.getId() == phonebookButton.getId())
        {
            // The phonebook goes through the same gate; its message id has a case below that opens
            // the contact picker.
            sendSettingChange(MSG_LAUNCH_PHONEBOOK);            
        }
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) 
    {
        if (v.getId() == trustedNumberEdit.getId())
        {
            // Only gaining focus acts; losing focus, as onPause forces, does nothing.
            if (hasFocus)
            {
                sendSettingChange(MSG_TRUSTED_NUMBER);
            }
        }
    }

    @Override
    public final void onItemChecked(FsmsSimpleSwitchItem item, boolean newState)
    {
        int id = item.getId();

        AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
        AntiTheftSettings antiTheftSettings = antiTheftManager.getRemoteCommandHandler();
        EnumSet<Command> enabledCommands = antiTheftSettings.getEnabledCommands();

        if (id == locateSwitch.getId())
        {
            // Same expression refreshUi uses for setChecked, so only a real change from the stored
            // state posts a message.
            boolean oldState = enabledCommands.contains(Command.COMMAND_LOCATE) &&
                    antiTheftManager.isCommandSupported(Command.COMMAND_LOCATE);
            
            if (oldState != newState)
            {
                // Handled later by handleMessage, which reads the switch's checked state at that
                // time rather than newState.
                handler.sendEmptyMessage(MSG_FINDER_LOCATE);
            }
        }
        else if (id == alarmSwitch.getId())
        {
            boolean oldState = enabledCommands.contains(Command.COMMAND_ALARM) &&
                    antiTheftManager.isCommandSupported(Command.COMMAND_ALARM);
            
            if (oldState != newState)
            {
                handler.sendEmptyMessage(MSG_FINDER_ALARM);
            }
        }
        else if (id == lockSwitch.getId())
        {
            boolean oldState = enabledCommands.contains(Command.COMMAND_LOCK) &&
                    antiTheftManager.isCommandSupported(Command.COMMAND_LOCK);
            
            if (oldState != newState)
            {
                // The lock switch posts MSG_FINDER_WIPE, whose case manages both the lock and wipe
                // commands.
                handler.sendEmptyMessage(MSG_FINDER_WIPE);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        BaseDialog dialog;

        int msgId = msg.what;

        AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();

        switch (msg.what)
        {
            case MSG_FINDER_LOCATE:
                // Turning off goes through the code gate in sendSettingChange; turning on below
                // does not.
                if (!locateSwitch.isChecked())
                {
                    sendSettingChange(MSG_DISABLE_LOCATE);
                    return true;
                }

                // If unsupported, the switch stays checked until the dialog's outcome triggers a
                // refresh or an enable.
                if (antiTheftManager.isCommandSupported(Command.COMMAND_LOCATE))
                {
                    EnumSet<Command> toEnable = EnumSet.of(
                            Command.COMMAND_LOCATE
                    );
                    AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabledCommands(toEnable, true);
                }
                else
                {
                    dialog = new EnableLocationServicesDialog();
                    dialog.dismissedFlag = true;
                    dialog.show(getFragmentManager(), TAG_ENABLE_LOCATION_SERVICES);
                }
                return true;
                
            case MSG_FINDER_ALARM:
                if (!alarmSwitch.isChecked())
                {
                    sendSettingChange(MSG_DISABLE_ALARM);
                    return true;
                }

                // Alarm has no fallback dialog: if unsupported, nothing changes here.
                if (antiTheftManager.isCommandSupported(Command.COMMAND_ALARM))
                {
                    EnumSet<Command> toEnable = EnumSet.of(
                            Command.COMMAND_ALARM
                    );
                    AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabledCommands(toEnable, true);
                }
                return true;
                
            case MSG_FINDER_WIPE:
                if (!lockSwitch.isChecked())
                {
                    sendSettingChange(MSG_DISABLE_LOCK_WIPE);
                    return true;
                }

                if (antiTheftManager.isCommandSupported(Command.COMMAND_LOCK))
                {
                    // Lock and wipe are always enabled as a pair.
                    EnumSet<Command> toEnable = EnumSet.of(
                            Command.COMMAND_LOCK,
                            Command.COMMAND_WIPE
                    );
                    AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabledCommands(toEnable, true);
                }
                else
                {
                    AppState.getInstance();

                    // The condition always holds, so the administrator dialog is shown
                    if ("".isEmpty())
                    {
                        dialog = new EnableDeviceAdministratorDialog();
                        dialog.dismissedFlag = true;
                        dialog.show(getFragmentManager(), TAG_ENABLE_DEVICE_ADMIN);
                    }
                    else
                    {
                        // Launch the anti-theft setup wizard.
                        Intent intent = new Intent(getActivity(), AntiTheftSettingUpActivity.class);
                        intent.putExtra("wizard.extra_type", 2);
                        startActivityForResult(intent, SETUP_WIZARD_REQUEST);
                    }
                }
                return true;
                
            case MSG_UPDATE_TOGGLES:
                // Rebuilds every switch from stored settings.
                refreshUi();
                return true;

            case MSG_SIMCHANGE:
                // Same reset as onPause, followed by a refresh.
                trustedNumberEdit.clearFocus();
                if (FeatureType.PARENTAL_CONTROL.isEnabled(getActivity()))
                {
                	SecurityCodeCache.getInstance().codeRequired = false;
                }
                refreshUi();
                return true;
                
            case MSG_INVALID_ENSURE:
                trustedNumberEdit.clearFocus();
                if (FeatureType.PARENTAL_CONTROL.isEnabled(getActivity()))
                {
                	SecurityCodeCache.getInstance().codeRequired = false;
                }
                refreshUi();
                Toast.makeText(
                    this.getActivity(),
                    R.string.PASSWORD_INVALID,
                    Toast.LENGTH_SHORT).show();
                return true;

            case MSG_DISABLE_LOCATE:
                if (FeatureType.PARENTAL_CONTROL.isEnabled(getActivity())) 
                {                
                	// After a disable with parental control on, codeRequired is true, so the next
                	// sendSettingChange passes false as its second argument.
                	SecurityCodeCache.getInstance().codeRequired = true;
                }
                
                EnumSet<Command> toDisable = EnumSet.of(
                        Command.COMMAND_LOCATE
                );
                // With false, only the listed commands are turned off.
                AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabledCommands(toDisable, false);

                return true;
            case MSG_DISABLE_ALARM:
                if (FeatureType.PARENTAL_CONTROL.isEnabled(getActivity())) 
                {
                	SecurityCodeCache.getInstance().codeRequired = true;
                }
                
                EnumSet<Command> toDisable2 = EnumSet.of(
                		Command.COMMAND_ALARM
                );
                AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabledCommands(toDisable2, false);

                return true;
            case MSG_DISABLE_LOCK_WIPE:
                if (FeatureType.PARENTAL_CONTROL.isEnabled(getActivity())) 
                {
                	SecurityCodeCache.getInstance().codeRequired = true;
                }
                
                EnumSet<Command> toDisable3 = EnumSet.of(
                        Command.COMMAND_LOCK,
                        Command.COMMAND_WIPE
                );
                AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabledCommands(toDisable3, false);

                return true;
            
            case MSG_TRUSTED_NUMBER:
                if (FeatureType.PARENTAL_CONTROL.isEnabled(getActivity())) 
                {
                	// Focusing the trusted-number field only sets the flag.
                	SecurityCodeCache.getInstance().codeRequired = true;
                }
                return true;
                
            case MSG_LAUNCH_PHONEBOOK:
	            if (FeatureType.PARENTAL_CONTROL.isEnabled(getActivity())) 
	            {
	            	SecurityCodeCache.getInstance().codeRequired = true;
	            }
	            // The child fragment runs the picker; its result arrives as
	            // TRUSTED_NUMBER_REQUEST.
	            trustedNumberFragment.launchContactPicker();
	            return true;
	            
            default:
                // Any id not handled here goes to the base class.
                return super.handleMessage(msg);
        }
    }

    @Override
    public final void onDialogResult(String dialogTag, int dialogResult, Bundle extras)
    {
        // The tag matches the one used when handleMessage showed the dialog.
        if (TAG_ENABLE_LOCATION_SERVICES.equals(dialogTag))
        {
            if (dialogResult == DialogInterface.BUTTON_POSITIVE)
            {
                // Go to the location settings activity. The location service can be
                // turned on or off from that page.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The result lands in onActivityResult's LOCATION_REQUEST case, which checks
                // support again.
                startActivityForResult(intent, LOCATION_REQUEST);
            }
            else
            {
                // On cancel, refresh so the switch shows the stored state again.
                handler.sendEmptyMessage(MSG_UPDATE_TOGGLES);
            }
        }
        else if (TAG_ENABLE_DEVICE_ADMIN.equals(dialogTag))
        {
            if (dialogResult == DialogInterface.BUTTON_POSITIVE)
            {
                String msg = getString(R.string.FINDER_SYSTEM_INFO_LOCK_WIPE,
                        new Object[] { getString(R.string.APP_NAME) });

                boolean explicit = true;

                // The request carries a message built with the app name, and explicit set to true.
                Intent intent = DeviceAdminManager.getInstance().createAdminRequest(msg, explicit, getActivity());
                startActivityForResult(intent, ADMIN_REQUEST);
            }
            else
            {
                handler.sendEmptyMessage(MSG_UPDATE_TOGGLES);
            }
        }
        else
        {
            super.onDialogResult(dialogTag, dialogResult, extras);
        }
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Register for command setting changes again before handling the result.
        AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
        // onPause removed the listener when the other activity covered this one; it is added back
        // before the cases below enable commands.
        antiTheftManager.getRemoteCommandHandler().addListener(this);

        switch (requestCode)
        {
            case LOCATION_REQUEST:
                // The user may have left location off, in which case only the refresh happens.
                if (AntiTheftManager.getInstance().isCommandSupported(Command.COMMAND_LOCATE))
                {
                    EnumSet<Command> toEnable = EnumSet.of(
                            Command.COMMAND_LOCATE
                    );
                    AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabledCommands(toEnable, true);
                }
                handler.sendEmptyMessage(MSG_UPDATE_TOGGLES);
                break;
                
            case ADMIN_REQUEST:
            // Admin and wizard results share handling: enable lock and wipe if lock is now
            // supported, then refresh.
            case SETUP_WIZARD_REQUEST:
                if (AntiTheftManager.getInstance().isCommandSupported(Command.COMMAND_LOCK))
                {
                    EnumSet<Command> toEnable = EnumSet.of(
                            Command.COMMAND_LOCK,
                            Command.COMMAND_WIPE
                    );
                    AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabledCommands(toEnable, true);
                }
                handler.sendEmptyMessage(MSG_UPDATE_TOGGLES);
                break;
                
            case TRUSTED_NUMBER_REQUEST:
                if (FeatureType.PARENTAL_CONTROL.isEnabled(getActivity())) 
                {
                	// The flag is set before the result is forwarded to the child fragment.
                	SecurityCodeCache.getInstance().codeRequired = true;
                }
                trustedNumberFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    @Override
    public final void onRecordChanged(Column key)
    {
        // Only a change to the user's enabled commands schedules the update check.
        if (key == Column.USER_ENABLED_COMMANDS)
        {
            AppUpdateManager.getInstance().scheduleCheck(15000L);
        }
    }
    
    /* Dialog Tags and Menu Messages */

    private static final String TAG_ENABLE_LOCATION_SERVICES = "enable.location.services";
    /**
     * Identifies which dialog's result reaches onDialogResult.
     */
    private static final String TAG_ENABLE_DEVICE_ADMIN = "enable.device.administrator";

    /**
     * These ids are compared with msg.what, while request codes are compared with requestCode, so
     * shared values such as 2 and 4 do not clash.
     */
    private static final int MSG_INVALID_ENSURE = 2;
    private static final int MSG_SIMCHANGE = 4;
    private static final int MSG_FINDER_LOCATE = 70;
    private static final int MSG_FINDER_ALARM = 71;
    private static final int MSG_FINDER_WIPE = 72;
    private static final int MSG_UPDATE_TOGGLES = 73;
    private static final int MSG_DISABLE_LOCATE = 74;
    private static final int MSG_DISABLE_ALARM = 75;
    private static final int MSG_DISABLE_LOCK_WIPE = 76;
    private static final int MSG_TRUSTED_NUMBER = 77;
    private static final int MSG_LAUNCH_PHONEBOOK = 78;

    /* Activity request codes */

    private static final int LOCATION_REQUEST = 2;
    /**
     * Matched in onActivityResult's switch; any other code is ignored there after the superclass
     * call.
     */
    private static final int ADMIN_REQUEST = 3;
    private static final int SETUP_WIZARD_REQUEST = 4;
    private static final int TRUSTED_NUMBER_REQUEST = 515;

}
