/*
 * Edits the trusted SMS alert number and the alert email address, and can add the trusted number
 * to an ICE contacts group. The editor type extra and SMS capability decide which fields show.
 * onStart fills the fields from stored settings, device accounts or a number just picked from
 * contacts, and onStop writes them back when saveToDb is set and no choice is pending. A contact
 * pick (request 515) yields either one number, applied directly, or several, offered in a dialog
 * through ShowSelectionDialogRunnable and TrustedNumberSelectionListener, which share
 * selectableNumbers and trustedNumberEditText with this fragment. On Samsung devices a chain of
 * three loaders finds the ICE group and its numbers, and updateIceState uses them to show or hide
 * the ICE checkbox.
 */
package com.telteno.ms.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.engine.SmsStateKeeper;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;

import app.core.Activity2;
import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;
import android.content.Loader;
import app.core.BaseFragment;
import app.core.CursorQueryLoader;
import app.core.LoaderManagerCompat;
import app.core.SettingsBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class TrustedNumberFragment extends BaseFragment implements View.OnClickListener, LoaderManagerCompat.LoaderCallbacks
{
    /**
     * Bundle keys that onSaveInstanceState writes and onActivityCreated reads back; the last key
     * names the shared-preference entry that holds the ICE checkbox state.
     */
    private final String selectableNumbersKey = "tnf.selectable_numbers";
    private final String iceGroupKey = "tnf.ice_group";
    private final String iceNumbersKey = "tnf.ice_numbers";
    private final String saveToDbKey = "tnf.save_to_db";
    private final String iceCheckboxPrefKey = "preferences_ice_checkbox_selected";
    /**
     * Queues UI work to run after the current callback; onStop drops everything still queued, so
     * nothing touches the views after the fragment stops.
     */
    private final Handler handler = new Handler();
    /**
     * Numbers of the ICE group's members. This is null until loaded or restored, and while it is
     * null updateIceState keeps the ICE checkbox hidden.
     */
    private ArrayList<String> iceNumbers;
    /**
     * Row id of the chosen ICE group. Once it is set or restored, onActivityCreated skips the
     * group loader, and onStop adds group memberships under it.
     */
    private String iceGroupId;
    /**
     * A single number from the contact picker waiting to be written into the field; whichever of
     * onStart or the posted runnable runs first applies it and sets it back to null.
     */
    private String pickedNumber;
    /**
     * Numbers of a picked contact that has more than one, kept until the user chooses. While it
     * holds more than one entry, onStart shows the choice dialog and onStop dismisses it instead
     * of saving.
     */
    ArrayList<String> selectableNumbers;
    EditText trustedNumberEditText;
    /** Saving on stop is on unless the host turns it off; a saved state brings back the last choice. */
    boolean saveToDb = true;
    /** Set by a host page (finder) that holds this editor inside its own layout. */
    boolean embedded;
    /** Mirrors SecurityCodeCache.verified for the parental-control page that hosts this editor. */
    boolean securityCodeVerified;
    EditText emailEditText;
    private TextView emailWarningView;
    private FsmsSettingItem iceCheckbox;
    private View alreadyAddedView;
    private ImageView phonebookButton;
    /**
     * Editor type from the intent extra: 500 shows both fields, 501 only the email field, and 502
     * only the trusted number; showEmailWarning also checks for 501.
     */
    private int editorType;

    boolean showEmailField;
    boolean showTrustedNumber;

    /**
     * Loader results arrive here in the chain 0, 1, 2. The group query yields the ICE group id,
     * which starts the membership query; its raw contact ids start the phone-number query. Each
     * step closes its own cursor.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        final Cursor cursor = (Cursor) data; 
        // A cursor that is already closed is ignored, so no later loader in the chain starts.
        if (!cursor.isClosed())
        {
            final int count = cursor.getCount();
            if (loader.getId() == 0 /*GROUP_LOADER*/)
            {
                String defaultIceGroupId = null;
                try
                {
                    // The first row always becomes the candidate, and a later row replaces it only
                    // when its NOTES column is non-null. For rows (A, notes null), (B, notes set),
                    // (C, notes null) the result is B.
                    while (cursor.moveToNext())
                    {
                        final String isVisible = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.GROUP_VISIBLE));
                        final String isIceGroup = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.NOTES));
                        final String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups._ID));
                            
                        if (defaultIceGroupId != null && isIceGroup == null)
                        {
                            continue; // we have found a group marked with 'ICE' on
                        }
                        else
                        {
                            defaultIceGroupId = id; // note: might be overwritten later
                        }
                    }                    
                }
                finally
                {
                    cursor.close();
                }
                // When no group matches, iceGroupId and iceNumbers stay unset, so the ICE checkbox
                // stays hidden.
                if (defaultIceGroupId != null)
                {
                    iceGroupId = defaultIceGroupId;
                    Bundle args = new Bundle();
                    args.putString(ContactsContract.Groups._ID, iceGroupId);
                    getLoaderManager().initLoader(1 /*ICE_NUMBERS_GROUP_MAP_LOADER*/, args, this);
                }
            }
            else if (loader.getId() == 1 /*ICE_NUMBERS_GROUP_MAP_LOADER*/)
            {
                // Zero members still gives a non-null list, which lets updateIceState show the
                // checkbox for any number of at least four characters.
                if (cursor.getCount() == 0)
                {
                    iceNumbers = new ArrayList<String>(); // empty list: the group has no members yet
                    updateIceState();
                }
                else
                {
                    // bridge 1/2
                    List<String> iceContacts = new ArrayList<String>();
                    try
                    {
                        while (cursor.moveToNext())
                        {
                            iceContacts.add(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID)));
                        }
                    }
                    finally
                    {
                        cursor.close();
                    }

                    // Loader 2 starts only when this cursor had rows, so the id list it receives
                    // is never empty.
                    Bundle args = new Bundle();
                    args.putStringArray("bundle_ice_contacts", iceContacts.toArray(new String[iceContacts.size()]));
                    getLoaderManager().initLoader(2 /*ICE_NUMBERS_LOADER*/, args, this);
                }
            }
            else if (loader.getId() == 2 /*ICE_NUMBERS_LOADER*/)
            {
                // bridge 2/2
                try
                {
                    // The set drops numbers repeated across members, compared as exact strings;
                    // the list built from it has no defined order.
                    final Set<String> iceNumbersSet = new HashSet<String>(cursor.getCount());
                    while (cursor.moveToNext())
                    {
                        String iceNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        iceNumbersSet.add(iceNumber);
                    }
                    iceNumbers = new ArrayList<String>(iceNumbersSet);
                }
                finally
                {
                    cursor.close();
                }
                updateIceState();
            }
        }
    }
        
    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.section_trusted_number, container, false);
        emailWarningView = (TextView) view.findViewById(R.id.email_address_warning);

        // set up email address field
        emailEditText = (EditText) view.findViewById(R.id.email_address_edit_text);
        final TrustedNumberFragment fragment = this;
        // Each edit reruns the email check, so the warning follows the text as it is typed.
        emailEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fragment.showEmailWarning(s.toString());
            }
        });
        emailEditText.setOnClickListener(this);
        // When the setting is not editable the field cannot take focus, but a tap still reaches
        // onClick, which shows the disabled notice.
        if (!ApplicationSettings.getInstance().isEditable((SettingsBase.SettingKey) ApplicationSettings.Key.EMAIL_ADDRESS))
        {
            emailEditText.setFocusable(false);
        }

        iceCheckbox = (FsmsSettingItem) view.findViewById(R.id.ice_checkbox);
        // The checkbox starts from the state saved when the screen last finished, and defaults to
        // checked.
        final boolean isChecked = getActivity().getSharedPreferences(TrustedNumberFragment.class.getName(), 0).getBoolean(iceCheckboxPrefKey, true);
        iceCheckbox.setChecked(isChecked);

        alreadyAddedView = view.findViewById(R.id.ice_already_added);

        return view;
    }

    @SuppressLint("DefaultLocale")
	@Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restores saveToDb; without saved state it keeps its current value.
        if (savedInstanceState != null)
        {
            saveToDb = savedInstanceState.getBoolean(saveToDbKey);
        }

        final Activity activity = getActivity();

        // A missing extra counts as 500. Any value other than 500, 501 or 502 leaves both show
        // flags as they were.
        editorType = activity.getIntent().getIntExtra("extra_editor_type", 500);
        switch (editorType)
        {
        case 500:
            showEmailField = true;
            // The trusted number is offered only on devices that can send SMS.
            showTrustedNumber = SmsStateKeeper.getInstance().isSmsCapable(activity);
            break;
        case 501:
            showEmailField = true;
            showTrustedNumber = false;
            break;
        case 502:
            showEmailField = false;
            showTrustedNumber = SmsStateKeeper.getInstance().isSmsCapable(activity);
            break;
        }

        if (showTrustedNumber)
        {
            // Whether the SMS alert number may be changed; if it may not, the field stays visible
            // but cannot take focus.
            final boolean smsAlertEnabled = AntiTheftManager.getInstance().getRemoteCommandHandler().isEditable(AntiTheftSettings.Column.SMS_ALERT_NUMBER);

            // set up trusted number field
            trustedNumberEditText = (EditText) activity.findViewById(R.id.trusted_number_edit_text);
            trustedNumberEditText.setOnClickListener(this);
            if (!smsAlertEnabled)
            {
                trustedNumberEditText.setFocusable(false);
            }

            final TrustedNumberFragment fragment = this;
            // Every edit of the number checks it again against the ICE numbers to show or hide the
            // checkbox.
            trustedNumberEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    fragment.updateIceState();
                }
            });

            phonebookButton = (ImageView) activity.findViewById(R.id.trusted_number_phonebook_button);
            phonebookButton.setOnClickListener(this);

            // Brings back a pending choice list and the ICE lookup results, so the loaders need
            // not run again.
            if (savedInstanceState != null)
            {
                selectableNumbers = savedInstanceState.getStringArrayList(selectableNumbersKey);
                iceGroupId = savedInstanceState.getString(iceGroupKey);
                iceNumbers = savedInstanceState.getStringArrayList(iceNumbersKey);
            }

            // The ICE group lookup runs only on Samsung devices and only when no group id was
            // restored; without it iceNumbers stays null and the checkbox stays hidden.
            if (iceGroupId == null && Build.MANUFACTURER.toLowerCase().equals("samsung"))
            {
                getLoaderManager().initLoader(0 /*GROUP_LOADER*/, null, this);
            }

            // Applies the current text once, so the checkbox state is right before any edit
            // happens.
            updateIceState();
        }
        else
        {
            activity.findViewById(R.id.trusted_number_input_container).setVisibility(View.GONE);
        }

        if (!showEmailField)
        {
            activity.findViewById(R.id.email_input_container).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        final boolean smsAlertNumberAllowed = AntiTheftManager.getInstance().getRemoteCommandHandler().isEditable(AntiTheftSettings.Column.SMS_ALERT_NUMBER);

        // Only the contact picker's code 515 is handled, and only while the SMS alert number may
        // be edited.
        if (requestCode == 515 && smsAlertNumberAllowed)
        {
            if (resultCode == Activity2.RESULT_OK)
            {
                Uri contactData = data.getData();
                Cursor numberCursor = null;
                // The picked contact row tells whether the contact has numbers; its _ID is then
                // used to query all phone rows of that contact.
                Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        String hasnumber;
                        String contactid;

                        hasnumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

                        // HAS_PHONE_NUMBER is read as a string and parsed; a value of 0 skips the
                        // number query.
                        if (Integer.parseInt(hasnumber) > 0)
                        {
                            Uri uriNumber = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                            contactid = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                            numberCursor = getActivity().managedQuery(uriNumber, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {contactid}, null);
                        }
                    }
                }

                // Reset before collecting, so a contact without numbers leaves no earlier list
                // behind.
                selectableNumbers = null;
                if (numberCursor != null)
                {
                    selectableNumbers = new ArrayList<String>();
                    String number;
                    // the contact may have several numbers
                    while (numberCursor.moveToNext())
                    {
                        number = numberCursor.getString(numberCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Empty numbers and exact duplicates are skipped, but formatting variants
                        // of one number are kept as separate entries.
                        if (number != null && number.length() > 0 && !selectableNumbers.contains(number))
                        {
                            selectableNumbers.add(number);
                        }
                    }
                }

                // No usable number clears the selection. One number is stored in pickedNumber,
                // which onStart applies and clears; where the fragment started before this result,
                // a post applies it. Several numbers open a choice dialog.
                if (selectableNumbers == null || selectableNumbers.size() == 0)
                {
                    Toast.makeText(getActivity(), getString(R.string.ANTITHEFT_SELECTED_CONTACT_HAS_NO_NUMBER),
                        Toast.LENGTH_LONG).show();
                    selectableNumbers = null;
                }
                else if (selectableNumbers.size() == 1)
                {
                    pickedNumber = selectableNumbers.get(0);
                    selectableNumbers = null;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The emptiness check makes this a no-op when onStart has already
                            // applied and cleared the number.
                            if (!TextUtils.isEmpty(pickedNumber))
                            {
                                trustedNumberEditText.setText(pickedNumber);
                                pickedNumber = null;
                            }
                        }
                    });
                }
                else
                {
                    // Posting defers the dialog until after this callback. onStop removes the post
                    // if the fragment stops first, and onStart then shows the dialog again.
                    final TrustedNumberSelectionListener l = new TrustedNumberSelectionListener(this);
                    handler.post(new ShowSelectionDialogRunnable(this, l));
                }

            }
        }
    }

    /**
     * Saves the pending choice list, the ICE lookup results and saveToDb, so a recreated fragment
     * can resume them.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(selectableNumbersKey, selectableNumbers);
        outState.putString(iceGroupKey, iceGroupId);
        outState.putStringArrayList(iceNumbersKey, iceNumbers);
        outState.putBoolean(saveToDbKey, saveToDb);
    }

    /**
     * Shows the ICE checkbox only when the ICE numbers are known, the typed number has at least
     * four characters and it is not already in the group; an already-added number shows a notice
     * instead. For example, "123" hides both views. Every caller runs only while the trusted
     * number field exists.
     */
    protected final void updateIceState()
    {
        final String newTrustedNumber = trustedNumberEditText.getText().toString();

        final boolean newNumberIceAlreadyAdded = iceNumbers != null && newTrustedNumber.length() >= 4
            && containsNumber(iceNumbers, newTrustedNumber); 
        if (iceNumbers == null || newTrustedNumber.length() < 4 || newNumberIceAlreadyAdded)
        {
            if (newNumberIceAlreadyAdded)
            {
                // hide the checkbox as the ICE number is already added
                alreadyAddedView.setVisibility(View.VISIBLE);
                iceCheckbox.setVisibility(View.GONE);
            }
            else
            {
                // in this case the iceCheckbox is disabled on purpose but the check-state is not reflected to UI
                alreadyAddedView.setVisibility(View.GONE);
                iceCheckbox.setVisibility(View.GONE);
            }
        }
        else
        {
            // do not change iceCheckbox isChecked() state
            alreadyAddedView.setVisibility(View.GONE);
            iceCheckbox.setVisibility(View.VISIBLE);
            final TrustedNumberFragment fragment = this;
            // The listener is replaced each time the checkbox becomes visible; a tap flips the
            // checked state, which onStop reads.
            iceCheckbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fragment.iceCheckbox.setChecked(!fragment.iceCheckbox.isChecked());
                }
            });
        }
    }

    /**
     * Compares with PhoneNumberUtils.compare, a loose comparison, so numbers written in different
     * formats can still match; an empty list gives false.
     */
    private static boolean containsNumber(ArrayList<String> numbers, String query)
    {
        for (String key : numbers)
        {
            if (PhoneNumberUtils.compare(key, query))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // Each click first checks that the matching setting may be edited. The email field has no
        // further action, so clicking it only shows the disabled notice when needed.
        boolean rcEnabled = true; 
        if (v.getId() == R.id.email_address_edit_text)
        {
            rcEnabled = ApplicationSettings.getInstance().isEditable((SettingsBase.SettingKey) ApplicationSettings.Key.EMAIL_ADDRESS);
        }
        else
        {
            rcEnabled = AntiTheftManager.getInstance().getRemoteCommandHandler().isEditable(AntiTheftSettings.Column.SMS_ALERT_NUMBER);
        }
        
        if (!rcEnabled)
        {
            Toast.makeText(getActivity(), R.string.SETTING_DISABLED_INFO, Toast.LENGTH_SHORT).show();
            return;
        }
        
        switch (v.getId())
        {
            case R.id.trusted_number_phonebook_button:
                launchContactPicker();
                break;

            case R.id.trusted_number_edit_text:
                // A tap on the number field moves the cursor to the end of the text.
                trustedNumberEditText.setSelection(trustedNumberEditText.getText().length());
                break;
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        final Activity activity = getActivity();
        if (activity != null)
        {
            final boolean prefillEmailAddress = activity.getIntent().getBooleanExtra("extra_editor_prefill_email_address", false);
            String email = ApplicationSettings.getInstance().getString(ApplicationSettings.Key.EMAIL_ADDRESS);
            // Falls back to a device account name when no address is stored, or when prefill is
            // requested and the stored address is empty. The first account whose name matches the
            // email pattern wins; if none does, the field is left untouched.
            if (email == null || (prefillEmailAddress && email.isEmpty()))
            {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Account[] accounts = AccountManager.get(getActivity()).getAccounts();
                email = null;
                for (Account account : accounts)
                {
                    if (emailPattern.matcher(account.name).matches())
                    {
                        email = account.name;
                        break;
                    }
                }
            }
            if (email != null)
            {
                // The warning is also updated by the text watcher, which fires on setText.
                showEmailWarning(email);
                emailEditText.setText(email);
            }

            if (showTrustedNumber)
            {
                // A number just picked from contacts takes precedence over the stored SMS alert
                // number.
                final boolean overrideTrustedNumber = !TextUtils.isEmpty(pickedNumber);
                if (overrideTrustedNumber)
                {
                    trustedNumberEditText.setText(pickedNumber);
                    pickedNumber = null;
                }
                else
                {
                    final String smsAlertNumber = AntiTheftManager.getInstance().getRemoteCommandHandler().getSmsAlertNumber();
                    if (!TextUtils.isEmpty(smsAlertNumber))
                    {
                        trustedNumberEditText.setText(smsAlertNumber);
                    }
                }
            }
        }

        // A choice still pending, for example after a restore or a stop during the dialog, is
        // shown again.
        if (selectableNumbers != null && selectableNumbers.size() > 1)
        {
            final TrustedNumberSelectionListener l = new TrustedNumberSelectionListener(this);
            handler.post(new ShowSelectionDialogRunnable(this, l));
        }
    }

    @Override
    public final void onStop()
    {
        // Drops queued dialog and number posts, so none of them runs after the fragment has
        // stopped.
        handler.removeCallbacksAndMessages(null);
        // While a choice is still open the dialog is dismissed and nothing is saved, and the list
        // is kept for onStart.
        if (selectableNumbers != null && selectableNumbers.size() > 1)
        {
            AppDialog.dismissDialog("trusted_number_selection", getActivity());
        }
        else if (saveToDb)
        {
            // save the trusted number
            if (trustedNumberEditText != null)
            {
                AntiTheftSettings remoteCommandHandler = AntiTheftManager.getInstance().getRemoteCommandHandler();
                if (remoteCommandHandler.isEditable(AntiTheftSettings.Column.SMS_ALERT_NUMBER))
                {
                    remoteCommandHandler.setSmsAlertNumber(trustedNumberEditText.getText().toString());
                }
            }
            // save address email
            String newEmail = emailEditText.getText().toString();
            final ApplicationSettings settings = ApplicationSettings.getInstance();
            // An empty address is accepted and clears the setting; an address that does not match
            // the email pattern is not saved.
            boolean validEmail = newEmail.equals("") || Patterns.EMAIL_ADDRESS.matcher(newEmail).matches();
            if (validEmail && settings.isEditable((SettingsBase.SettingKey) ApplicationSettings.Key.EMAIL_ADDRESS))
            {
                settings.setString(ApplicationSettings.Key.EMAIL_ADDRESS, newEmail);
            }
            // The ICE step runs only when the activity is finishing and the checkbox is showing,
            // so a stop without finishing never adds contacts.
            if (getActivity().isFinishing() && iceCheckbox.getVisibility() == View.VISIBLE)
            {
                // user finished the setting dialogue, check whether the check-box is selected and for ICE number
                if (iceCheckbox.isChecked())
                {
                    String phone = trustedNumberEditText.getText().toString();
                    // An existing contact with this number is reused; otherwise a new one is
                    // created, named "ICE " plus the localized trusted-number label.
                    String contactId = findContactIdByNumber(phone);
                    if (contactId == null)
                    {
                        contactId = createRawContact("ICE " + getString(R.string.ANTITHEFT_TRUSTED_NUMBER), phone);
                    }
                    if (contactId != null)
                    {                            
                        // this function is called from onStop(), do not assume app is running any more
                        String _iceGroupId = iceGroupId;
                        // Adds a group membership row that links the raw contact to the ICE group.
                        ContentValues values = new ContentValues();
                        values.put(GroupMembership.RAW_CONTACT_ID, contactId);
                        values.put(GroupMembership.GROUP_ROW_ID, _iceGroupId);
                        values.put(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                        getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
                    }
                }
                          
                // remember the checkbox state for next time
                getActivity().getSharedPreferences(TrustedNumberFragment.class.getName(), 0).edit().putBoolean(iceCheckboxPrefKey, iceCheckbox.isChecked()).commit();
            }
        }
        super.onStop();
    }

    /**
     * Inserts a raw contact without an account, holding the given name and mobile number.
     * @param display_name name of the new contact
     * @param phoneNumber mobile number of the new contact
     * @return the id of the new raw contact, or null on failure
     */
    private String createRawContact(String display_name, String phoneNumber)
    {
        // Ops 1 and 2 take the raw contact id from op 0's result through the back reference, so
        // all three rows form one contact in a single batch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ops.add(ContentProviderOperation
            .newInsert(RawContacts.CONTENT_URI)
            .withValue(RawContacts.ACCOUNT_TYPE, null)
            .withValue(RawContacts.ACCOUNT_NAME, null)
            .build());

        ops.add(ContentProviderOperation
            .newInsert(Data.CONTENT_URI)
            .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
            .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
            .withValue(StructuredName.DISPLAY_NAME, display_name)
            .build());

        ops.add(ContentProviderOperation
            .newInsert(Data.CONTENT_URI)
            .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            .withValue(Phone.NUMBER, phoneNumber)
            .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
            .build());

        try
        {
            // The first result's URI ends with the new raw contact id. Any exception from the
            // batch is printed and yields null.
            ContentProviderResult[] res = getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            // returns a raw contact id
            if (res.length > 0 && res[0].uri != null)
            {
                return res[0].uri.getLastPathSegment();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up contacts whose number matches through PhoneLookup, sorted ascending by
     * LAST_TIME_CONTACTED, and returns the raw contact id of the first one rather than the contact
     * id. It returns null when nothing matches or the query gives no cursor.
     */
    private String findContactIdByNumber(String number)
    {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[] {PhoneLookup._ID, PhoneLookup.LAST_TIME_CONTACTED }, null, null, PhoneLookup.LAST_TIME_CONTACTED);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    final String contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
                    return findRawContactId(contactId);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the first raw contact of the given contact in ascending LAST_TIME_CONTACTED order,
     * or null; the id is placed directly into the selection text.
     */
    private String findRawContactId(String contactId)
    {
        Cursor cursor2 = getActivity().getContentResolver()
            .query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.LAST_TIME_CONTACTED },
                RawContacts.CONTACT_ID + "=" + contactId, null, RawContacts.LAST_TIME_CONTACTED);
        if (cursor2 != null)
        {
            try
            {
                if (cursor2.moveToFirst())
                {
                    return cursor2.getString(cursor2.getColumnIndex(RawContacts._ID));
                }
            }
            finally
            {
                cursor2.close();
            }
        }
        return null;
    }

    /**
     * Picks one warning or none (resId 0). An empty address gets the empty warning, and one that
     * fails the pattern, such as "abc", gets the format warning. A valid address gets a warning
     * only in editor type 501, when it equals a device account name.
     */
    private void showEmailWarning(String email)
    {
        int resId = 0;
        if (email.equals("") || Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            if (email.equals(""))
            {
                resId = R.string.ANTITHEFT_EMAIL_ADDRESS_EMPTY_WARNING;
            }
            else if (editorType == 501 && hasAccountEmail(getActivity(), email))
            {
                resId = R.string.PARENTAL_CONTROL_SETUP_EMAIL_WARNING; 
            }
        }
        else
        {
            resId = R.string.ANTITHEFT_EMAIL_ADDRESS_WARNING;
        }

        if (resId != 0)
        {
           // The text is replaced only when a warning applies; otherwise the view is just hidden.
           emailWarningView.setText(getString(resId));
        }
        emailWarningView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * True when some device account name matches the email pattern and equals the address exactly,
     * case included.
     */
    static boolean hasAccountEmail(Activity2 activity, String email)
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(activity).getAccounts();
        for (Account account : accounts)
        {
            if (emailPattern.matcher(account.name).matches() && account.name.equals(email))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        // No loader is returned while the trusted number is hidden, and none for unknown ids.
        if (!showTrustedNumber)
        {
            return null;
        }
        if (id == 0 /*GROUP_LOADER*/)
        {
            String iceGroupTitle = "ICE";
            // Selects visible groups whose upper-cased title is "ICE", so titles such as "ice" or
            // "Ice" match too.
            final String columns = String.format("UPPER(%s)='%s' AND %s=1", ContactsContract.Groups.TITLE, iceGroupTitle, ContactsContract.Groups.GROUP_VISIBLE);
            return new CursorQueryLoader(getActivity(), Groups.CONTENT_SUMMARY_URI,
                new String[] {
                    ContactsContract.Groups._ID,
                    ContactsContract.Groups.GROUP_VISIBLE,
                    ContactsContract.Groups.NOTES }, columns, null, null);
        }
        else if (id == 1 /*ICE_NUMBERS_GROUP_MAP_LOADER*/)
        {
            // Membership rows for the group id handed over by the group step.
            String groupId = args.getString(ContactsContract.Groups._ID);
            return new CursorQueryLoader(getActivity(), ContactsContract.Data.CONTENT_URI,
                new String[] {
                    GroupMembership.RAW_CONTACT_ID,
                    GroupMembership._ID }, GroupMembership.GROUP_ROW_ID + "=?", new String[] { groupId }, null);
        }
        else if (id == 2 /*ICE_NUMBERS_LOADER*/)
        {
            // bridge 2/2
            String[] ids = args.getStringArray("bundle_ice_contacts");
            // Builds the Phone mimetype condition plus RAW_CONTACT_ID IN (, appends each id
            // followed by a comma, then replaces the trailing comma with ")". For example, ids 5
            // and 9 give "... IN (5,9)".
            StringBuffer sb = new StringBuffer(String.format("%s='%s' AND %s IN (",
                Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.RAW_CONTACT_ID));
            for (String i : ids)
            {
                sb.append(i + ",");                
            }
            int last = sb.length();
            sb.replace(last-1, last, ")");
            return new CursorQueryLoader(getActivity(), ContactsContract.Data.CONTENT_URI, new String[] { Phone.NUMBER },
                sb.toString(), null, null);
        }
        return null;
    }

    /**
     * Opens the system contact picker with request code 515, which onActivityResult handles; when
     * the fragment is nested in a parent fragment, the parent starts the picker.
     */
    public final void launchContactPicker()
    {
        Intent i = new Intent(Intent.ACTION_PICK, 
            android.provider.ContactsContract.Contacts.CONTENT_URI);
        
        final BaseFragment detailFragment = getParentFragment();
        if (detailFragment != null)
        {
            detailFragment.startActivityForResult(i, 515);
        }
        else
        {
            startActivityForResult(i, 515);
        }
    }
}
