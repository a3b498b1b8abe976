package com.telteno.ms.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.push.PushNotificationMessage;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.FsmsSettingItem;
import com.telteno.ms.ui.MainActivity;
import com.telteno.ms.ui.UiHelper;

/**
 * Shows an in-app push notification at the bottom of the screen, with a title, body, action button
 * and an opt-out switch, and records tracking events for back presses and action taps. newInstance
 * packs the message into the arguments, onCreateView reads it back into pushMessage, and
 * onActivityCreated sizes and positions the window. While resumed, the dialog listens for settings
 * changes and re-syncs the opt-out switch through a Handler message. onPause drops both the
 * listener and any pending message.
 */
public class PushNotificationDialog extends BaseDialog implements View.OnClickListener, Handler.Callback, ApplicationSettingsNotifier.OnSettingsChangedListener {

    /**
     * Created with this class as its callback, so messages sent here are handled by handleMessage
     * on the looper of the thread that built the fragment.
     */
    private final Handler handler = new Handler(this);
    private FsmsSettingItem optOutItem;
    /**
     * Set in onCreateView from the arguments; it is read by the back-key hook in onCreateDialog
     * and by onClick.
     */
    PushNotificationMessage pushMessage;

    /**
     * Returns null when in-app push notifications are turned off, so callers must check the result
     * before showing it.
     */
    public static PushNotificationDialog newInstance(final PushNotificationMessage message) {
        if (!FsmsNotification.SHOW_IN_APP_PUSH_NOTIFICATION.isEnabled()) {
            return null;
        }
        final PushNotificationDialog dialog = new PushNotificationDialog();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("pushNotificationMessage", message);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Subclasses Dialog with the fragment's theme to hook the back key; the event is tracked
        // after the default back handling runs.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                // 42: push notification dismissed with the back key
                TrackingHelper.getInstance().trackEvent(42, pushMessage.type, pushMessage.url);
            }
        };
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.push_dialog_style);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_push_notification, container);

        if (getArguments() != null) {
            pushMessage = getArguments().getParcelable("pushNotificationMessage");
        }

        // With no message, the layout is returned without text or listeners, and optOutItem stays
        // null.
        if (pushMessage == null) {
            return view;
        }

        ((TextView) view.findViewById(R.id.push_notification_title)).setText(pushMessage.title);
        ((TextView) view.findViewById(R.id.push_notification_body)).setText(pushMessage.body);
        optOutItem = (FsmsSettingItem) view.findViewById(R.id.push_notification_opt_out);
        optOutItem.setOnClickListener(this);
        final Button actionButton = (Button) view.findViewById(R.id.push_notification_button);
        actionButton.setOnClickListener(this);
        actionButton.setText(pushMessage.buttonLabel);

        return view;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // resize width
        final Window dialogWindow = getDialog().getWindow();
        // Small screens use the full width. Otherwise the width is a percentage of the display:
        // for example, weight 80 on a display 1080 pixels wide gives 1080 * 0.80 = 864 pixels.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (!UiHelper.isSmallScreen(getActivity())) {
            final DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            final int weight = getResources().getInteger(R.integer.push_notification_weight);
            width = (int) (outMetrics.widthPixels * (weight / 100f));
        }
        dialogWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // move to bottom
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ApplicationSettingsNotifier.getInstance().addListener(this);
    }

    @Override
    public final void onPause() {
        // Pending refresh messages are dropped first, so handleMessage does not touch the switch
        // while the dialog is paused; the listener removal pairs with the registration in
        // onResume.
        handler.removeCallbacksAndMessages(null);
        ApplicationSettingsNotifier.getInstance().removeListener(this);
        super.onPause();
    }


    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.push_notification_button) {
            // 43: push notification action button pressed
            TrackingHelper.getInstance().trackEvent(43, pushMessage.type, pushMessage.url);
            // Nagging messages open MainActivity with the upgrade-view extra, and CLEAR_TOP
            // removes activities above an existing instance. Other types open the URL if there is
            // one, and in every case the dialog is dismissed below.
            if (pushMessage.type == PushNotificationMessage.Type.NAGGING) {
                final Intent openUpgradeIntent = new Intent(getActivity(), MainActivity.class);
                openUpgradeIntent.putExtra("intent_show_upgrade_view", true);
                openUpgradeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(openUpgradeIntent);
            } else if (pushMessage.url != null) {
                UiHelper.openUrl(getActivity(), pushMessage.url.toString());
            }
        } else if (view.getId() == R.id.push_notification_opt_out) {
            // The switch's current state is saved first, then a refresh message re-reads the
            // stored setting. Returning here keeps the dialog open.
            FsmsNotification.SHOW_IN_APP_PUSH_NOTIFICATION.setEnabled(optOutItem.isChecked());
            handler.sendEmptyMessage(1);
            return;
        }
        dismiss();
    }

    @Override
    public boolean handleMessage(final Message message) {
        switch (message.what) {
            case 1:
                // The switch is checked when SHOW_IN_APP_PUSH_NOTIFICATION is absent from the
                // notification set parsed from the APP_NOTIFICATIONS integer.
                optOutItem.setChecked(!FsmsNotification.parseNotifications(ApplicationSettings.getInstance().getInteger(ApplicationSettings.Key.APP_NOTIFICATIONS)).contains(FsmsNotification.SHOW_IN_APP_PUSH_NOTIFICATION));
                return true;
        }
        return false;
    }

    @Override
    public final void onSettingChanged(final ApplicationSettings.Key key) {
        // Only changes to APP_NOTIFICATIONS trigger a refresh, which is queued rather than run
        // directly, so the switch is updated on the handler's thread.
        if (key == ApplicationSettings.Key.APP_NOTIFICATIONS) {
            handler.sendEmptyMessage(1);
        }
    }
}
