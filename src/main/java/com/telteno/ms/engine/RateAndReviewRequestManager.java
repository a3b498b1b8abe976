package com.telteno.ms.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telteno.ms.settings.ApplicationSettings;

/**
 * Decides when the app asks the user to rate it in the store. Each time the app visibly protected
 * the user (a harmful item removed, a harmful page blocked) counts one event; after
 * EVENTS_BEFORE_REQUEST events the request is shown at the next start. Once the user answered it,
 * or rated the app from the About screen, it is never shown again. The state is one integer in
 * ApplicationSettings.Key.RATE_AND_REVIEW_REQUEST_STATUS: the event count, or ANSWERED.
 */
public final class RateAndReviewRequestManager {

    static final int EVENTS_BEFORE_REQUEST = 3;
    static final int ANSWERED = -1;

    private RateAndReviewRequestManager() {
    }

    private static int getStatus() {
        final Integer status = ApplicationSettings.getInstance().getInteger(ApplicationSettings.Key.RATE_AND_REVIEW_REQUEST_STATUS);
        return status != null ? status : 0;
    }

    private static synchronized void registerEvent() {
        final int status = getStatus();
        if (status != ANSWERED) {
            ApplicationSettings.getInstance().setInteger(ApplicationSettings.Key.RATE_AND_REVIEW_REQUEST_STATUS, status + 1);
        }
    }

    /** Something harmful was found and dealt with. */
    public static void registerPositiveEvent() {
        registerEvent();
    }

    /** A harmful web page was blocked. */
    public static void registerBlockEvent() {
        registerEvent();
    }

    public static synchronized boolean shouldShowRequest() {
        final int status = getStatus();
        return status != ANSWERED && status >= EVENTS_BEFORE_REQUEST;
    }

    /** The user answered the request, either way: it is not shown again. */
    public static synchronized void recordDismissal() {
        ApplicationSettings.getInstance().setInteger(ApplicationSettings.Key.RATE_AND_REVIEW_REQUEST_STATUS, ANSWERED);
    }

    /** Opens the app's page in the store app, or in the browser when no store app is there. */
    public static void openStoreListing(Activity activity) {
        final String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                // nothing can show the store page
            }
        }
    }

    /** The user chose to rate the app: the store page opens and the request is not shown again. */
    public static void requestReview(Activity activity) {
        recordDismissal();
        openStoreListing(activity);
    }
}
