/*
 * Builds the upgrade screen: it hides the feature rows that are switched off or unsupported, shows
 * the subscription state, and offers a buy button and an enter-key button. Most work is posted
 * through the inherited handler: a key click sends MSG_SHOW_EDITOR, the editor's OK sends
 * MSG_START_UPDATER, which starts UpdateHelperActivity for result 127, and onActivityResult posts
 * MSG_ACTIVATION_RESULT to show a toast or an error dialog. Status changes arrive through
 * UpdateStatusMonitor, which is added in onCreateView and onResume and removed in onPause, and
 * they post MSG_REFRESH. A click disables both buttons, and they are enabled again when a dialog
 * closes, fails to open or a purchase starts.
 */
package com.telteno.ms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackingHelper;

import java.util.ArrayList;

import app.core.AndroidVersion;
import app.core.AppState;
import app.core.ElapsedPeriod;
import app.core.FeatureType;
import app.core.UpdateStatusMonitor;

/**
 * Acts as its own click listener, handler callback, dialog listener, status listener and
 * purchase-started listener, so every event path below ends in this one instance.
 */
public class UpgradeFragment extends BaseFeatureView implements View.OnClickListener, Handler.Callback, AppDialog.IDialogListener, UpdateStatusMonitor.StatusListener, IPurchaseOperationStartedListener {
    
    /**
     * Message codes handled in handleMessage; any other code falls through to the base class.
     */
    private final int MSG_START_UPDATER = 10;
    private final int MSG_SHOW_EDITOR = 20;
    private final int MSG_ACTIVATION_RESULT = 30;
    private final int MSG_REFRESH = 40;

    /**
     * Dialog IDs that createDialog, onButtonResult and onOtherButton compare against to tell the
     * editor, the purchase-type picker and the error dialog apart.
     */
    private final String ERROR_DIALOG_TAG = "upgradeFrag.error_dialog";
    private final String EDITOR_DIALOG_TAG = "upgradeFrag.editor_dialog";
    private final String PURCHASE_TYPE_TAG = "upgradeFrag.purchase_type";
    /**
     * Bundle keys under which onSaveInstanceState stores the three state fields and onCreateView
     * reads them back.
     */
    private final String UPDATER_STARTED_KEY = "upgradeFrag.updater_started";
    private final String RELAUNCH_EDITOR_KEY = "upgradeFrag.relaunch_editor";
    private final String UPDATE_RESULT_KEY = "upgradeFrag.update_result";

    private TextView titleText;
    private TextView expireDescText;
    private TextView upgradeDescText;
    private TextView buyButton;
    private View enterKeyButton;
    /**
     * Set when the updater activity is launched and cleared when its result comes back; kept
     * across recreation.
     */
    private boolean updaterStarted = false;
    /**
     * Set only when an activation result equals -19, and read once in onButtonResult to reopen the
     * key editor after the error dialog closes.
     */
    private boolean relaunchEditor = false;
    /**
     * Code passed to the error dialog in createDialog; activation failures set it to the result
     * code, and any non-OK dialog button sets it to 1.
     */
    private int updateResult;

    /**
     * Bundle key that carries the typed key from onButtonResult to the MSG_START_UPDATER branch of
     * handleMessage.
     */
    private final String SUBSCRIPTION_KEY_BUNDLE_KEY = "upgradeFrag.subsKey";
    // Message arg1 value telling the editor to clear its input first.
    private final int CLEAR_EDITOR_INPUT = 1;
    /**
     * Read from resources once per view creation; updateButtons uses it as one of the two
     * conditions for showing the enter-key button.
     */
    private boolean enterKeyAvailable;

    @Override
    String getStatePrefix() {
        return "UpgradeFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the host attaches it.
        View v = inflater.inflate(R.layout.view_upgrade, container, false);
        UiHelper.readTag(v);
        ((ImageView) v.findViewById(R.id.feature_view_status)).setVisibility(View.GONE);
        ((ImageView) v.findViewById(R.id.feature_view_image)).setVisibility(View.GONE);
        titleText = (TextView)v.findViewById(R.id.featureview_title_text);
        titleText.setText(R.string.UPGRADE_TITLE);
        // Get rid of the title margin since the status icon and image are gone.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)(titleText.getLayoutParams());
        lp.setMargins(0, 0, 0, 0);
        // On KitKat and later, use the KitKat specific call blocker description.
        if (AndroidVersion.getSdkVersion() >= 19) {
            // The null check lets layouts without this row skip the KitKat text.
            TextView callRecorderTitle = (TextView) v.findViewById(R.id.textUpgradeSC);
            if (callRecorderTitle != null) {
                callRecorderTitle.setText(R.string.UPGRADE_DESC_SC_KITKAT);
            }
        }

        TextView browsingDescText = (TextView) v.findViewById(R.id.textUpgradeSB);
        // The localized feature name is inserted into the formatted description rather than
        // written into the string.
        String langSB = getLocalizedString(R.string.FEATURE_SAFE_BROWSING);
        browsingDescText.setText(getFormattedString(R.string.UPGRADE_DESC_SB, langSB));

        // Set description texts.
        expireDescText = (TextView)v.findViewById(R.id.textExpireDesc);
        upgradeDescText = (TextView)v.findViewById(R.id.textUpgradeDesc1);

        // Remove upgrade items that are not used on this build.
        Context ctx = getHostActivity();
        // Each feature row stays only when its resource flag is true and the feature is supported;
        // for example, a true ANTI_VIRUS flag on a device where it is unsupported still hides
        // itemUpgradeAV.
        if (!(ctx.getResources().getBoolean(FeatureType.ANTI_VIRUS.configResId)
                && FeatureType.ANTI_VIRUS.isSupported(ctx))) {
            v.findViewById(R.id.itemUpgradeAV).setVisibility(View.GONE);
        }
        if (!(ctx.getResources().getBoolean(FeatureType.APPLICATION_PRIVACY.configResId)
                && FeatureType.APPLICATION_PRIVACY.isSupported(ctx))) {
            v.findViewById(R.id.itemUpgradeAP).setVisibility(View.GONE);
        }
        if (!(ctx.getResources().getBoolean(FeatureType.BROWSING_PROTECTION.configResId)
                && FeatureType.BROWSING_PROTECTION.isSupported(ctx))) {
            v.findViewById(R.id.itemUpgradeSB).setVisibility(View.GONE);
        }
        // The same rule as the other rows, written as a positive test; only the else branch hides
        // the row.
        if (ctx.getResources().getBoolean(FeatureType.ANTI_THEFT.configResId)
                && FeatureType.ANTI_THEFT.isSupported(ctx)) {
            AppState.getInstance();
        } else {
            v.findViewById(R.id.itemUpgradeAT).setVisibility(View.GONE);
        }
        if (!(ctx.getResources().getBoolean(FeatureType.PARENTAL_CONTROL.configResId)
                && FeatureType.PARENTAL_CONTROL.isSupported(ctx))) {
            v.findViewById(R.id.itemUpgradePC).setVisibility(View.GONE);
        }
        if (!(ctx.getResources().getBoolean(FeatureType.CALL_BLOCKER.configResId)
                && FeatureType.CALL_BLOCKER.isSupported(ctx))) {
            v.findViewById(R.id.itemUpgradeSC).setVisibility(View.GONE);
        }

        // Buy button.
        enterKeyAvailable = UiHelper.hasEnterNewCodeOption(getResources());
        // Both buttons share onClick, which tells them apart by view ID.
        enterKeyButton = v.findViewById(R.id.buttonEnterKey);
        enterKeyButton.setOnClickListener(this);
        buyButton = (TextView) v.findViewById(R.id.buttonBuy);
        buyButton.setOnClickListener(this);

        // Restore dialog and handler state.
        if (savedInstanceState != null) {
            // Without saved state the fields keep their defaults of false, false and 0.
            updaterStarted = savedInstanceState.getBoolean(UPDATER_STARTED_KEY);
            relaunchEditor = savedInstanceState.getBoolean(RELAUNCH_EDITOR_KEY);
            updateResult = savedInstanceState.getInt(UPDATE_RESULT_KEY);
        }

        // Let status listener get called now that all members are initialized.
        UpdateStatusMonitor.getInstance().addListener(this);
        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tell IAB helper that the upgrade view is ready.
        final IabActivityHelper.IIabWrapper iabWrapper = (IabActivityHelper.IIabWrapper)getHostActivity();
        // The host activity must implement IIabWrapper; any other host makes this cast throw
        // ClassCastException.
        iabWrapper.onSetupFinished();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Listen again after a pause removed the listener; a listener already added is kept once.
        UpdateStatusMonitor.getInstance().addListener(this);

        // Expiration text style.
        FeatureViewTitleTextSizeSetter.applyStatusStyle(titleText);
        // The texts are refreshed before the buttons, so updateButtons runs after the labels are
        // set.
        refreshSubscriptionInfo();

        // Check for the edit dialog state.
        if (currentDialog == null && getHostActivity() != null) {
            // Buttons disabled by onClick are enabled again only when no dialog is showing, so a
            // dialog still open after resume keeps them locked.
            buyButton.setEnabled(true);
            updateButtons();
            enterKeyButton.setEnabled(true);
        }

        // Check if start_buy parameter given.
        MainActivity activity = (MainActivity)getHostActivity();
        Bundle bundle = activity.fragmentArguments;
        if (bundle != null) {
            boolean startBuy = bundle.getBoolean("UpgradeFragment.arg.start.buy", false);
            if (startBuy) {
                bundle.remove("UpgradeFragment.arg.start.buy");
                launchPurchase();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(UPDATER_STARTED_KEY, updaterStarted);
        outState.putBoolean(RELAUNCH_EDITOR_KEY, relaunchEditor);
        outState.putInt(UPDATE_RESULT_KEY, updateResult);
    }


    @Override
    public final void onDestroy() {
        // Notify the IAB helper when the activity is finishing.
        if (getHostActivity().isFinishing()) {
            final IabActivityHelper.IIabWrapper iabWrapper = (IabActivityHelper.IIabWrapper)getHostActivity();
            iabWrapper.onSetupFailed();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Stop listening for status changes.
        UpdateStatusMonitor.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 127, the code used when the updater is started in handleMessage, is
        // handled; the result code travels in arg2, which the MSG_ACTIVATION_RESULT branch reads.
        if (requestCode == 127) {
            updaterStarted = false;
            Message msg = handler.obtainMessage(MSG_ACTIVATION_RESULT, requestCode, resultCode);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        if (getHostActivity() != null) {
            // Both buttons are locked at once so a second tap cannot open another dialog or
            // purchase; the dismiss, failure and purchase-started paths unlock them.
            buyButton.setEnabled(false);
            updateButtons();
            enterKeyButton.setEnabled(false);
        }

        if (v.getId() == enterKeyButton.getId()) {
            Message msg = handler.obtainMessage(MSG_SHOW_EDITOR);
            // Clearing is requested only for a fresh tap; the relaunch in onButtonResult sends
            // arg1 = 0, so the previously typed key is kept.
            msg.arg1 = CLEAR_EDITOR_INPUT;
            handler.sendMessage(msg);

        } else if (v.getId() == buyButton.getId()) {
            launchPurchase();
        }
    }

    private void launchPurchase() {
        TrackingHelper.getInstance().track(19);
        AppState appState = AppState.getInstance();
        String licenseCode = "";
        if (!licenseCode.isEmpty()) {
            appState = AppState.getInstance();
            if (!(AppState.isLocked() || (!TextUtils.isEmpty(ApplicationSettings.getInstance()
                                                             .getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE))))) {
                startSafeHomeFlow();
                return;
            }
        }

        // The flow depends on how many subscription types exist: more than one opens the picker,
        // none opens the home page URL with language parameters, and one, such as ["X"], goes
        // straight to handleUpgradeAction("X").
        ArrayList<String> types = UiHelper.getAvailableSubscriptionTypes(getResources(), false);
        if (types.size() > 1) {
            // More than one subscription type available, show dialog for selection.
            currentDialog = createDialog(PURCHASE_TYPE_TAG);
        } else if (types.isEmpty()) {
            // No subscription types available, open the portal home page.
            Resources res = getHostActivity().getResources();
            UiHelper.openUrl(getHostActivity(), UiHelper.appendLanguageParams(getHostActivity().getString(R.string.SAFE_HOME_URL)));
        } else {
            // Only one subscription type available.
            UiHelper.handleUpgradeAction(types.get(0), getHostActivity(), getHostActivity(), this);
        }
    }

    @Override
    protected final void dismissCurrentDialog() {
        new StringBuilder("removeDialog(): mActivity: ").append(getHostActivity());
        if (getHostActivity() != null) {
            // Closing any dialog through this path unlocks the buttons before the base class
            // removes it.
            buyButton.setEnabled(true);
            updateButtons();
            enterKeyButton.setEnabled(true);
        }
        super.dismissCurrentDialog();
    }

    @Override
    public final void onButtonResult(int buttonClicked, String dialogID) {
        // Button result 2 on the editor dialog is handled as activation; every other button on any
        // dialog takes the else branch.
        if (EDITOR_DIALOG_TAG.equals(dialogID) && buttonClicked == 2) {
            // Editor dialog OK button (i.e. activate):
            // Extract code from editor.
            String subsKey = AppDialog.getInputText();

            // Activate the subscription.
            Bundle b = new Bundle();
            b.putString(SUBSCRIPTION_KEY_BUNDLE_KEY, subsKey);
            // The key is sent through a message rather than used directly, so the updater starts
            // from handleMessage.
            Message msg = handler.obtainMessage(MSG_START_UPDATER);
            msg.setData(b);
            handler.sendMessage(msg);
        } else {
            // For example, after a -19 activation failure relaunchEditor is true, so closing the
            // error dialog reopens the editor instead of unlocking the buttons.
            updateResult = 1;
            if (relaunchEditor) {
                relaunchEditor = false;
                handler.sendEmptyMessage(MSG_SHOW_EDITOR);
            } else if (getHostActivity() != null) {
                buyButton.setEnabled(true);
                updateButtons();
                enterKeyButton.setEnabled(true);
            }
        }
        // The base class handles the result after this fragment's own branching.
        super.onButtonResult(buttonClicked, dialogID);
    }

    @Override
    public final void onOtherButton(int index, String dialogID) {
        // The index chosen in the picker is applied to a freshly fetched list, so it relies on
        // getAvailableSubscriptionTypes returning the same order the picker showed.
        if (PURCHASE_TYPE_TAG.equals(dialogID)) {
            dismissCurrentDialog();
            ArrayList<String> types = UiHelper.getAvailableSubscriptionTypes(getResources(), false);
            UiHelper.handleUpgradeAction(types.get(index), getHostActivity(), getHostActivity(), this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
        case MSG_START_UPDATER: {
            // Get subscription key from message.
            String subsKey = UiHelper.normalizeActivationCode(msg.getData().getString(SUBSCRIPTION_KEY_BUNDLE_KEY));

            // Start updater activity.
            Intent activationIntent = new Intent(getHostActivity(), UpdateHelperActivity.class);
            activationIntent.putExtra("updatehelper.starting_dialog_code", 1);
            activationIntent.putExtra("updatehelper.subscription_key", subsKey);
            activationIntent.putExtra("updatehelper.activation_type", 12);

            // The request code must stay 127 to match the check in onActivityResult.
            getHostActivity().startActivityForResult(activationIntent, 127);
            updaterStarted = true;
            handled = true;
            break;
        }
        case MSG_SHOW_EDITOR:
            if (msg.arg1 == CLEAR_EDITOR_INPUT) {
                AppDialog.clearInputText();
            }
            currentDialog = createDialog(EDITOR_DIALOG_TAG);
            handled = true;
            // When no editor dialog could be created, the buttons are unlocked here so the screen
            // is not left disabled.
            if (currentDialog == null && getHostActivity() != null) {
                buyButton.setEnabled(true);
                updateButtons();
                enterKeyButton.setEnabled(true);
            }
            break;
        case MSG_ACTIVATION_RESULT: {
            int resultCode = msg.arg2;
            switch (resultCode) {
            // Result codes -1 and 1 both count as success: a toast is shown and a successful
            // manual activation is tracked.
            case -1:
            case 1:
                UiHelper.showToastMessage(getHostActivity(), R.string.PRODUCT_ACTIVATION_SUCCESSFUL);
                TrackingHelper.getInstance().track(6, "manual", Boolean.valueOf(true));
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                // These results need no feedback here.
                break;
            // Any code not listed above is a failure, and updateResult is set before showDialog
            // because createDialog builds the error text from it.
            default:
                relaunchEditor = resultCode == -19;
                updateResult = resultCode;
                super.showDialog(ERROR_DIALOG_TAG, false);
                TrackingHelper.getInstance().track(6, "manual", Boolean.valueOf(false));
                break;
            }
            handled = true;
            break;
        }
        // Posted by onStatusChanged, so the texts and buttons are rebuilt on the handler's thread.
        case MSG_REFRESH:
            refreshSubscriptionInfo();
            updateButtons();
            handled = true;
            break;
        default:
            handled = super.handleMessage(msg);
        }

        return handled;
    }

    @Override
    protected final String createDialog(String dialogID) {
        // IDs that are not recognized are passed to the base class.
        if (dialogID.equals(EDITOR_DIALOG_TAG)) {
            return AppDialog.showTypeFiveDialog(EDITOR_DIALOG_TAG, getHostActivity(), this);
        } else if (dialogID.equals(PURCHASE_TYPE_TAG)) {
            return AppDialog.showTypeFourDialog(307, null, PURCHASE_TYPE_TAG,
                                                getHostActivity(), this);
        } else if (dialogID.equals(ERROR_DIALOG_TAG)) {
            return UiHelper.showErrorMessageForCode(updateResult, this, getHostActivity(), ERROR_DIALOG_TAG);
        } else {
            return super.createDialog(dialogID);
        }
    }

    // ---------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------

    @Override
    public final void onStatusChanged(ServiceState status, ElapsedPeriod state) {
        // Only a refresh message is posted; the status and elapsed arguments are not used, because
        // refreshSubscriptionInfo and updateButtons read the monitor again.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    private void refreshSubscriptionInfo() {
        UpdateStatusMonitor man = UpdateStatusMonitor.getInstance();
        ElapsedPeriod elapsed = man.getStatus();
        // Only category FIFTH counts as expired, and that flag also picks the title color below.
        boolean expired = elapsed.periodDays == ElapsedPeriod.Category.FIFTH;
        long notice = elapsed.elapsedDays();

        // The expiry text is shown only when the category is not SEVENTH, the notice is above zero
        // and the subscription has not expired; a notice of 0 or less hides it.
        if (!(elapsed.periodDays == ElapsedPeriod.Category.SEVENTH || notice <= 0 || expired)) {
            expireDescText.setVisibility(View.VISIBLE);
            String timerText = new SubscriptionStatusInfoProvider(getHostActivity(),
                                                                  SubscriptionStatusInfoProvider.SubscriptionStatusClient.UPGRADE_VIEW).statusText;
            expireDescText.setText(timerText);
        } else {
            expireDescText.setVisibility(View.GONE);
        }

        // Show the upgrade labels only when not subscribed.
        ServiceState serverStatus = man.getServiceState();
        // For example, a state other than Subscribed with category SECOND still shows the
        // SUBSCRIPTION title and hides the upgrade description.
        boolean showUpgradeLabels = (serverStatus != ServiceState.Subscribed)
            && elapsed.periodDays != ElapsedPeriod.Category.SECOND;

        if (showUpgradeLabels) {
            titleText.setText(R.string.UPGRADE_TITLE);
            upgradeDescText.setVisibility(View.VISIBLE);
        } else {
            titleText.setText(R.string.SUBSCRIPTION);
            upgradeDescText.setVisibility(View.GONE);
        }

        String label = UiHelper.getSubscribeButtonLabel();
        buyButton.setText(label);

        // Title color: red when expired, green otherwise.
        getResources();
        titleText.setTextColor( expired ? 0xFFFF0000 : 0xFF00BE5F );
        FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
    }

    @Override
    public final void onPurchaseOperationStarted() {
        // Called once a purchase flow starts, so the buttons locked by onClick are unlocked
        // without waiting for a dialog to close.
        if (getHostActivity() != null) {
            buyButton.setEnabled(true);
            updateButtons();
            enterKeyButton.setEnabled(true);
        }
    }

    /**
     * Recomputes button visibility from the monitor's current status and service state, plus the
     * subscription types from the host's resources.
     */
    private void updateButtons() {
        UpdateStatusMonitor man = UpdateStatusMonitor.getInstance();
        ElapsedPeriod elapsed = man.getStatus();
        ServiceState state = man.getServiceState();
        ArrayList<String> types = UiHelper.getAvailableSubscriptionTypes(getHostActivity().getResources(), false);
        boolean inAppPurchaseAvailable = UiHelper.isInAppPurchaseAvailable(elapsed, types, state, 3650);

        buyButton.setVisibility(inAppPurchaseAvailable ? View.GONE : View.VISIBLE);

        // The enter-key button needs both conditions: for example, a Subscribed state hides it
        // even when enterKeyAvailable is true.
        if (state != ServiceState.Subscribed && enterKeyAvailable) {
            enterKeyButton.setVisibility(View.VISIBLE);
        } else {
            enterKeyButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected final ClickableSpan createFallbackSpan() {
        // Show further information about how to subscribe only if the
        // SUBSCRIPTION_QUICK_TIPS is available, otherwise return null.
        String[] types = getResources().getStringArray(R.array.SUBSCRIPTION_TYPES);
        // A linear scan of the SUBSCRIPTION_TYPES array; one matching entry is enough, and the
        // loop stops there.
        boolean quickTipsAvailable = false;
        for (String s : types) {
            if (s.equals("IS_SUBSCRIPTION_QUICKTIPS_VISIBLE"))  {
                quickTipsAvailable = true;
                break;
            }
        }

        if (quickTipsAvailable) {
            return new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The list is built when the span is clicked, not when it is created, so it
                    // reflects the resources at tap time.
                    ArrayList<String> types = UiHelper.getAvailableSubscriptionTypes(UpgradeFragment.this.getResources(), true);
                    ArrayList<Integer> tips = new ArrayList<Integer>();
                    // Only three type strings map to tips; any other type adds nothing, so the
                    // list can be empty.
                    for (String type :types) {
                        if (type.equals("IS_SUBSCRIPTION_ESTORE")) {
                            tips.add(Integer.valueOf(R.string.SUBSCRIPTION_QUICK_TIPS_CREDIT_CARD));
                        } else if (type.equals("IS_SUBSCRIPTION_SMS_CONFIRMED")) {
                            tips.add(Integer.valueOf(R.string.SUBSCRIPTION_QUICK_TIPS_CONTINUOUS));
                        } else if (type.equals("IS_SUBSCRIPTION_ENTER_NEW_CODE")) {
                            tips.add(Integer.valueOf(R.string.SUBSCRIPTION_QUICK_TIPS_SUBSCRIPTION_CODE));
                        }
                    }

                    // Launch quick tips.
                    Bundle b = new Bundle();
                    // The tip string IDs are passed to the quick tips screen under this bundle
                    // key.
                    b.putIntegerArrayList("com.telteno.fsms.QuickTipsSubscriptionTypes", tips);
                    UiHelper.openQuickTips(UpgradeFragment.this.getHostActivity(), 3, b);
                }
            };
        }
        return null;
    }
}
