/*
 * Shows a title and a body text chosen by an integer tip type passed in the launching intent.
 * onCreate reads the type, which defaults to -1, builds both strings in a switch, and writes them
 * to two text views. An unknown type leaves both views empty. For the subscription type, the
 * intent also carries a list of string resource ids, and their texts are appended to the body.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.AndroidVersion;
import app.core.Activity2;

/**
 * Displays contextual information to the user, within a certain feature.
 */
public class QuickTipsActivity extends TrackableActivity {

    //--------------------------------------------------------------------------------------------
    // Internal types
    //--------------------------------------------------------------------------------------------

    public class QuickTipsType {
        /**
         * Values sent as the QUICK_TIP_TYPE extra and matched by onCreate's switch; they must stay
         * distinct compile-time constants for the case labels to work.
         */
        public static final int SAFE_BROWSING = 0;
        public static final int ANTI_VIRUS = 1;
        public static final int ANTI_THEFT = 2;
        public static final int SUBSCRIPTION = 3;
        public static final int PARENTAL_CONTROL = 4;
        public static final int CALL_BLOCKER = 5;
        public static final int APPLICATION_PRIVACY = 6;
        public static final int FINDER = 7;
    }

    /**
     * Intent extra keys that callers must use when starting this activity.
     */
    public class QuickTipsIntentExtendedDataName {
        public static final String SUBSCRIPTION_TYPES = "com.telteno.fsms.QuickTipsSubscriptionTypes";
        public static final String QUICK_TIP_TYPE = "com.telteno.fsms.QuickTipsType";
    }

    //--------------------------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------------------------

    private int quickTipsType = -1;

    //--------------------------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_quick_tips);

        UiHelper.setPortraitIfSmall((Activity2) this);

        Intent intent = getIntent();
        // A missing extra yields -1, which matches no case and leaves the title and text empty.
        int type = intent.getIntExtra(QuickTipsIntentExtendedDataName.QUICK_TIP_TYPE, -1);

        // Empty defaults are what the default case ends up displaying.
        String text = "";
        String title = "";

        this.quickTipsType = type;

        switch (type) {

            case QuickTipsType.SAFE_BROWSING: {
                title = getString(R.string.FEATURE_SAFE_BROWSING);
                text = getString(R.string.BROWSING_PROTECTION_QUICK_TIPS, title);
                break;
            }

            case QuickTipsType.ANTI_VIRUS: {
                title = getString(R.string.FEATURE_ANTI_VIRUS);
                text = getString(R.string.VIRUS_PROTECTION_QUICK_TIPS);

                break;
            }

            case QuickTipsType.ANTI_THEFT: {
                title = getString(R.string.ANTITHEFT_FEATURE_NAME);
                getResources();
                // If the lock message resource is empty, the four *_DEFAULT messages are used
                // instead. Both branches pass seven format arguments in the same order: four
                // messages, an empty string, the title and the number 5.
                if (TextUtils.isEmpty(getString(R.string.LOCK_DEVICE_MESSAGE))) {
                    text = getString(R.string.ANTITHEFT_QUICK_TIPS, getString(R.string.LOCATE_DEVICE_MESSAGE_DEFAULT),
                            getString(R.string.LOCK_DEVICE_MESSAGE_DEFAULT), getString(R.string.WIPE_DEVICE_MESSAGE_DEFAULT),
                            getString(R.string.SOUND_ALARM_MESSAGE_DEFAULT), "",
                            title,
                            5);
                } else {
                    text = getString(R.string.ANTITHEFT_QUICK_TIPS, getString(R.string.LOCATE_DEVICE_MESSAGE),
                            getString(R.string.LOCK_DEVICE_MESSAGE), getString(R.string.WIPE_DEVICE_MESSAGE),
                            getString(R.string.SOUND_ALARM_MESSAGE), "",
                            title, 5);
                }
                break;
            }
            case QuickTipsType.SUBSCRIPTION: {

                title = getString(R.string.SUBSCRIPTION_QUICK_TIPS_TITLE);
                text = getString(R.string.SUBSCRIPTION_QUICK_TIPS_GENERAL);

                // Each Integer in this list is treated as a string resource id. The caller must
                // supply the list, because getIntegerArrayListExtra returns null for a missing
                // extra and iterating null throws.
                ArrayList<Integer> arrayList = intent.getIntegerArrayListExtra(QuickTipsIntentExtendedDataName.SUBSCRIPTION_TYPES);
                Iterator<Integer> iterator = arrayList.iterator();
                while (iterator.hasNext()) {

                    Integer subscriptionType = iterator.next();
                    // Each entry is appended after three line breaks; e.g. two ids give the
                    // general text, three breaks, the first text, three breaks, the second.
                    text = text + "\n\n\n" + getString((int) subscriptionType);

                }

                break;
            }

            case QuickTipsType.PARENTAL_CONTROL: {

                // The browser name and the feature title fill the two format arguments of the
                // parental control tip.
                String browserName = getString(R.string.BROWSER_LAUNCHER_NAME);
                title = getString(R.string.PARENTAL_CONTROL_FEATURE_NAME);
                text = getString(R.string.PARENTAL_CONTROL_QUICK_TIPS, title, browserName);

                break;
            }

            case QuickTipsType.CALL_BLOCKER: {
                title = getString(R.string.CALL_BLOCKER_FEATURE_NAME);
                // API level 19 and above get the KITKAT wording; earlier versions get the original
                // text.
                if (AndroidVersion.getSdkInt() < 19) {
                    text = getString(R.string.CALL_BLOCKER_QUICK_TIPS);
                } else {
                    text = getString(R.string.CALL_BLOCKER_QUICK_TIPS_KITKAT);
                }

                break;
            }

            case QuickTipsType.APPLICATION_PRIVACY: {
                title = getString(R.string.APPLICATION_PRIVACY_FEATURE_NAME);
                text = getString(R.string.APPLICATION_PRIVACY_QUICK_TIPS);

                break;
            }

            case QuickTipsType.FINDER: {
                title = getString(R.string.FEATURE_FINDER);
                // The feature title and the service name are passed as the tip's two format
                // arguments.
                text = getString(R.string.FINDER_QUICK_TIPS, title, getString(R.string.SAFE_SERVICE_NAME));

                break;
            }

            // Unknown types fall through with the empty strings set above.
            default: {

                break;
            }
        }

        // Both views are always set, even when the type matched no case.
        TextView titleView = (TextView) findViewById(R.id.quickTipsTitle);
        titleView.setText(title);

        TextView textView = (TextView) findViewById(R.id.quickTipsText);
        textView.setText(text);
    }
}
