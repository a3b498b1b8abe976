/*
 * Shows a warning dialog about an unknown Wi-Fi network with OK and Cancel buttons, a "don't show
 * again" checkbox and, when the description string has a placeholder, a tappable product name.
 * Each call to show increments a stored per-day display count. Every way of closing the dialog
 * sets a result code through setResultCode before dismissing: -1 for OK, -2 for Cancel and -3 for
 * the product-name link. The checkbox's selected state is the inverse of whether
 * SHOW_WIFI_WARN_NOTIFICATION is set in the APP_NOTIFICATIONS mask, and toggling it writes that
 * inverse back.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.ui.UiHelper;

import java.util.EnumSet;

import app.core.FragmentManager;

public class UnknownWifiDialog extends BaseDialog implements View.OnClickListener
{
    private TextView descriptionText;
    private View checkboxSection;
    private ImageView checkboxImage;

    private Button okButton;
    private Button cancelButton;

    @Override
    public final void onCreate(Bundle state)
    {
        super.onCreate(state);
        // style 2: no frame, style 1: no title
        if (UiHelper.isSmallScreen(getActivity()))
            setStyle(2, 0);
        else
            setStyle(1, 0);
    }

    @Override
    public final void show(FragmentManager manager, String tag)
    {
        super.show(manager, tag);
        // The count is read, incremented and stored, so a stored 3 becomes 4 each time the dialog
        // is shown.
        ApplicationSettings appSettings = ApplicationSettings.getInstance();
        int countShown = appSettings.getInteger(ApplicationSettings.Key.WIFI_WARN_NOTIFICATION_SHOWN_PER_DAY_COUNT);
        ApplicationSettings.getInstance().setInteger(ApplicationSettings.Key.WIFI_WARN_NOTIFICATION_SHOWN_PER_DAY_COUNT,
                ++countShown);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // On small screens the window is stretched to full width and height, which matches the
        // frameless style chosen in onCreate.
        if (UiHelper.isSmallScreen(getActivity()))
        {
            Dialog d = getDialog();
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_unknown_wifi, container);
        descriptionText = (TextView) v.findViewById(R.id.unknown_wifi_description);
        checkboxSection = v.findViewById(R.id.unknown_wifi_checkbox_section);
        checkboxImage = (ImageView) v.findViewById(R.id.unknown_wifi_checkbox_image);
        okButton = (Button) v.findViewById(R.id.buttonOK);
        cancelButton = (Button) v.findViewById(R.id.buttonCancel);

        // All three views share one listener, and onClick tells them apart by view id.
        checkboxSection.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        FsmsNotification notificationType = FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION;
        int appNotificationsMask = ApplicationSettings.getInstance().getInteger(ApplicationSettings.Key.APP_NOTIFICATIONS);
        EnumSet<FsmsNotification> appNotificationsSet = FsmsNotification.fromMask(appNotificationsMask);
        boolean notificationsEnabled = appNotificationsSet.contains(notificationType);
        // A selected checkbox means the warning is disabled: if the mask contains
        // SHOW_WIFI_WARN_NOTIFICATION, the box starts unselected.
        checkboxImage.setSelected(!notificationsEnabled);

        // handle clickable spans
        SpannableString str = SpannableString.valueOf(descriptionText.getText());
        ClickableSpan[] spans = str.getSpans(0, str.length(), ClickableSpan.class);
        new StringBuilder("number of clickable spans: ").append(spans.length).append(" method: ")
                .append(descriptionText.getMovementMethod());
        // If the layout text already has clickable spans, it only needs LinkMovementMethod so that
        // taps reach those spans.
        if (spans.length > 0)
        {
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            String productName = getString(R.string.FREEDOME_PRODUCT_NAME);
            String origText = getString(R.string.UNKNOWN_WIFI_DIALOG_DESCRIPTION);
            CharSequence modifiedText = origText;
            // Only a description resource containing a format placeholder gets the product name
            // substituted and made clickable; otherwise the raw resource text is set unchanged.
            if (origText.contains("%"))
            {
                String text = getString(R.string.UNKNOWN_WIFI_DIALOG_DESCRIPTION, productName);
                int startIndex = text.indexOf(productName);
                SpannableString modifiedTextSpan = new SpannableString(text);
                modifiedText = modifiedTextSpan;
                modifiedTextSpan
                        .setSpan(new UnderlineSpan(), startIndex, startIndex + productName.length(), 0);
                final UnknownWifiDialog dialog = this;
                modifiedTextSpan.setSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        // -3 tells the caller that the link was tapped, as distinct from OK (-1)
                        // or Cancel (-2).
                        dialog.setResultCode(-3);
                        dialog.dismiss();
                    }
                }, startIndex, startIndex + productName.length(), 0);
                // Without this movement method, the ClickableSpan added above would never receive
                // taps.
                descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            descriptionText.setText(modifiedText);
        }
        return v;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == checkboxSection.getId())
        {
            boolean selected = checkboxImage.isSelected();
            checkboxImage.setSelected(!selected);
            // After the toggle, the notification's disabled state equals the checkbox's new
            // selected state.
            FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION.setDisabled(!selected);
        }
        else if (view.getId() == okButton.getId())
        {
            setResultCode(-1);
            dismiss();
        }
        else if (view.getId() == cancelButton.getId())
        {
            setResultCode(-2);
            dismiss();
        }
    }
}
