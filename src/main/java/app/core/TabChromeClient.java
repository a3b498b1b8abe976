/*
 * Handles the web view's chrome callbacks for one BrowserTab by reading and updating the tab's
 * fields and forwarding to the tab's controller. Most callbacks act only while the tab is in the
 * foreground, and otherwise do nothing or return a neutral value. Window creation checks the
 * subwindow and tab limits. It then creates the window at once for a user gesture, or asks through
 * an allow/block dialog whose listeners call back into this client. The two quota callbacks share
 * the PermissionsHelper's global limit and app cache allowance to decide how much storage to
 * grant.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.GeolocationPermissions;
import com.telteno.ms.web.WebChromeClient;
import com.telteno.ms.web.WebView;
import com.telteno.ms.web.WebViewTransport;

import java.util.Vector;

/**
 * This class is a WebChromeClient that forwards the WebChromeClient callbacks
 * of a {@link BrowserTab} to the tab's controller.
 */
final class TabChromeClient extends WebChromeClient {

    /**
     * The tab whose state every callback reads and writes; it is set once, in the constructor.
     */
    final BrowserTab tab;

    TabChromeClient(BrowserTab tab) {
        this.tab = tab;
    }

    /**
     * Completes a pending window request. A dialog gets the tab's single subwindow, which the
     * controller attaches; any other request gets a new tab opened from this one. The chosen web
     * view must be put into the message's WebViewTransport before sendToTarget, because that is
     * where the message's target finds it.
     */
    private void sendWindowMessage(boolean isDialog, Message resultMsg) {
        final WebViewTransport transport = (WebViewTransport) resultMsg.obj;
        if (isDialog) {
            tab.createSubWindow();
            tab.controller.attachSubWindow(tab);
            transport.setWebView(tab.subWindow);
        } else {
            BrowserTab newTab = tab.controller.openTab(tab);
            transport.setWebView(newTab.webView);
        }
        resultMsg.sendToTarget();
    }

    /**
     * The user allowed the page's pop-up: the window is created as the page asked.
     */
    final void justContinue(boolean isDialog, Message resultMsg) {
        sendWindowMessage(isDialog, resultMsg);
    }

    @Override
    public boolean onCreateWindow(WebView view, final boolean isDialog, boolean userGesture, final Message resultMsg) {
        // Returning false refuses the window, so a background tab never opens one.
        if (!tab.inForeground) {
            return false;
        }
        // A tab has at most one subwindow, so a second dialog request shows a notice and is
        // refused.
        if (isDialog && tab.subWindow != null) {
            // Already a subwindow open.
            new AlertDialog.Builder(tab.context)
                    .setTitle(R.string.too_many_subwindows_dialog_title)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(R.string.too_many_subwindows_dialog_message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return false;
        }
        TabList itemList = tab.controller.getTabList();
        // Refuses once the list holds maxTabs or more tabs; for example, with maxTabs 16 and 16
        // tabs open, 16 > 16 is false and the notice is shown.
        if (!(itemList.maxTabs > itemList.tabs.size())) {
            new AlertDialog.Builder(tab.context)
                    .setTitle(R.string.too_many_windows_dialog_title)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(R.string.too_many_windows_dialog_message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return false;
        }

        if (userGesture) {
            // If the user initiated the popup, simply create a new tab.
            sendWindowMessage(isDialog, resultMsg);
            return true;
        }
        // Otherwise prompt with an AlertDialog to decide whether to allow the
        // new tab to be created.
        MessageDialogClickListener allowListener = new MessageDialogClickListener(this, isDialog, resultMsg);
        PopupBlockListener blockListener = new PopupBlockListener(this, resultMsg);

        AlertDialog dialog = new AlertDialog.Builder(tab.context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(R.string.popup_window_attempt)
                .setPositiveButton(R.string.allow, allowListener)
                .setNegativeButton(R.string.block, blockListener)
                .setCancelable(false)
                .create();

        dialog.show();
        // True tells the web view that a window is coming, even though the dialog is still
        // unanswered.
        return true;
    }

    @Override
    public void onCloseWindow() {
        // Only switches to this tab when it is in the background; nothing is closed here.
        if (!tab.inForeground) {
            tab.controller.switchToTab(tab);
        }
    }

    @Override
    public void onRequestFocus() {
        // A tab that has a parent is closed on a focus request, switching back to the parent first
        // if this tab was showing. A tab without a parent instead posts a DeferredUpdateTask with
        // its current URL and title to the tab's handler.
        if (tab.parentTab != null) {
            if (tab.inForeground) {
                tab.controller.switchToTab(tab.parentTab);
            }
            tab.controller.closeTab(tab);
        } else {
            String url = tab.webView.getUrl();
            String title = tab.webView.getTitle();
            tab.handler.post(new DeferredUpdateTask(this, url, title));
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        tab.pageLoadProgress = newProgress;
        // The load is marked finished before the controller is told, so the controller already
        // sees inPageLoad false. waitingForLoad is cleared only after the controller call.
        if (newProgress == 100) {
            tab.inPageLoad = false;
        }
        tab.controller.onProgressChanged(tab);
        if (tab.waitingForLoad && newProgress == 100) {
            tab.waitingForLoad = false;
        }
    }

    @Override
    public void onTitleReceived(String title) {
        tab.currentState.title = title;
        tab.controller.onReceivedTitle(tab, title);
    }

    @Override
    public void onIconReceived(WebView view, Bitmap icon) {
        tab.currentState.favicon = icon;
        tab.controller.onFavicon(tab, view, icon);
    }

    @Override
    public void onHistoryUpdated(WebView w, String url, boolean isReload) {
        final ContentResolver cr = tab.context.getContentResolver();
        // A reload cancels any running history task so that a fresh one starts. Without a reload,
        // a task that is still set is left alone and this update starts nothing.
        if (isReload && tab.historyTask != null) {
            tab.historyTask.cancel(false);
            tab.historyTask = null;
        }

        if (tab.historyTask == null) {
            tab.historyTask = new ImageLoadTask(tab, cr, w);
            tab.historyTask.execute(url);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        Activity activity = tab.controller.getActivity();
        // Without an activity the custom view is not shown; otherwise the orientation passed on is
        // the one the activity currently requests.
        if (activity == null) {
            return;
        }
        int orientation = activity.getRequestedOrientation();

        if (tab.inForeground) {
            tab.controller.showCustomView(tab, view, orientation, callback);
        }
    }

    @Override
    public void onShowCustomViewWithOrientation(View view, int orientation, WebChromeClient.CustomViewCallback callback) {
        if (tab.inForeground) {
            tab.controller.showCustomView(tab, view, orientation, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (tab.inForeground) {
            tab.controller.hideCustomView();
        }
    }

    @Override
    public void onQuotaExceeded(long currentOriginUsage, long estimatedQuotaIncrease, long currentTotalUsage, WebStorage.QuotaUpdater quotaUpdater) {
        PermissionsHelper permissionsHelper = tab.settings.getPermissionsHelper();
        long maxQuota = permissionsHelper.globalLimit;
        // Space left for all origins is the global limit minus total usage minus the app cache
        // allowance; for example, a 100 MB limit with 60 MB used and a 10 MB allowance leaves 30
        // MB.
        long remainingQuota = maxQuota - currentTotalUsage - permissionsHelper.appCacheMaxSize;
        // With no space left the origin keeps its current usage as its quota, and the out-of-space
        // notice is raised only when something is already stored.
        if (!(remainingQuota > 0L)) {
            if (currentTotalUsage > 0L) {
                permissionsHelper.notifyOutOfSpace();
            }
            quotaUpdater.updateQuota(currentOriginUsage);
            return;
        }

        long updatedQuota = currentOriginUsage;
        // A first request from an empty origin is granted in full only if it fits; otherwise the
        // quota stays at 0.
        if (currentOriginUsage == 0L) {
            // The origin has no data stored currently as current usage is 0.
            if (remainingQuota >= estimatedQuotaIncrease) {
                // There is enough quota remaining.
                updatedQuota = estimatedQuotaIncrease;
            }
        } else {
            // With 30 MB remaining, an empty estimate becomes 1048576 bytes; with 0.5 MB
            // remaining, it becomes that 0.5 MB.
            if (estimatedQuotaIncrease == 0L) {
                // No estimated increase: use an increment of 1MB, at most the remaining quota.
                estimatedQuotaIncrease =
                        Math.min(1048576L, remainingQuota);
            }
            updatedQuota = currentOriginUsage + estimatedQuotaIncrease;
            // Allocate quota taking into account other origin's usage
            boolean maxQuotaExceeded = estimatedQuotaIncrease > remainingQuota;
            if (maxQuotaExceeded) {
                updatedQuota = currentOriginUsage;
            }
        }
        quotaUpdater.updateQuota(updatedQuota);
    }

    @Override
    public void onAppCacheLimitReached(long requestedIncrease, long currentAppCacheSize, WebStorage.QuotaUpdater quotaUpdater) {
        PermissionsHelper permissionsHelper = tab.settings.getPermissionsHelper();
        long maxQuota = permissionsHelper.globalLimit;
        long remainingQuota = maxQuota - currentAppCacheSize - permissionsHelper.appCacheMaxSize;
        // Growth is granted only if the request plus a 524288-byte margin fits in the remaining
        // space, and the margin is added to the allowance too. For example, a 1048576-byte request
        // with 4 MB remaining raises appCacheMaxSize by 1572864 bytes, and the new allowance
        // becomes the quota.
        if (!(remainingQuota < requestedIncrease + 524288L)) {
            permissionsHelper.appCacheMaxSize += requestedIncrease + 524288L;
            quotaUpdater.updateQuota(permissionsHelper.appCacheMaxSize);
        } else {
            if (currentAppCacheSize > 0L) {
                permissionsHelper.notifyOutOfSpace();
            }

            // On refusal the quota is set to 0 and the allowance is left unchanged.
            quotaUpdater.updateQuota(0L);
        }
    }

    @Override
    public void onGeolocationPromptRequested(String origin, GeolocationPermissions.Callback callback) {
        if (!tab.inForeground) {
            return;
        }
        // The prompt is inflated from its ViewStub on first use and then reused.
        if (tab.geolocationPrompt == null) {
            ViewStub stub = (ViewStub) tab.containerView.findViewById(R.id.geolocation_permissions_prompt);
            tab.geolocationPrompt = (GeolocationPermissionPrompt) stub.inflate();
        }
        GeolocationPermissionPrompt prompt = tab.geolocationPrompt;
        // Storing the origin and callback on the prompt replaces those of any earlier request.
        prompt.origin = origin;
        prompt.permissionCallback = callback;
        // show an http origin without its "http://" prefix
        String displayOrigin = "http".equals(Uri.parse(prompt.origin).getScheme())
                ? prompt.origin.substring(7) : prompt.origin;
        prompt.messageView.setText(String.format(prompt.getResources()
                .getString(R.string.geolocation_permissions_prompt_message), displayOrigin));
        // The remember box is reset to checked each time the prompt is shown.
        prompt.rememberCheckBox.setChecked(true);
        prompt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGeolocationPromptHidden() {
        if (!tab.inForeground) {
            return;
        }
        if (tab.geolocationPrompt != null) {
            tab.geolocationPrompt.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        ToggleOwner controller;
        // A foreground tab's message goes straight into the error list, scrolled to its end, when
        // the list is shown; otherwise it is queued in pendingMessages. Background tabs queue
        // nothing.
        if (tab.inForeground) {
            controller = tab.getErrorConsole(true);
            if (controller.listShown) {
                ToggleOwner.ErrorList errorList = controller.errorList;
                ToggleOwner.ErrorList.ErrorAdapter adapter = errorList.adapter;
                adapter.messages.add(consoleMessage);
                adapter.notifyDataSetChanged();
                errorList.setSelection(errorList.adapter.getCount());
            } else {
                if (controller.pendingMessages == null) {
                    controller.pendingMessages = new Vector<ConsoleMessage>();
                }
                controller.pendingMessages.add(consoleMessage);
            }
            if (tab.controller.shouldShowErrorConsole()) {
                // A list that is not shown counts as level 2; showConsole(0) is called unless the
                // level is 1.
                int currentLevel = controller.listShown ? controller.showState : 2;
                if (currentLevel != 1) {
                    controller.showConsole(0);
                }
            }
        }
        // Both paths return true, so the message is reported as handled.
        if (tab.isConsoleLoggingDisabled()) {
            return true;
        }

        consoleMessage.message();
        consoleMessage.sourceId();
        consoleMessage.lineNumber();
        consoleMessage.messageLevel();
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Background tabs get null for the poster and for the loading view.
        if (tab.inForeground) {
            return tab.controller.getDefaultVideoPoster();
        }
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (tab.inForeground) {
            return tab.controller.getVideoLoadingProgressView();
        }
        return null;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // A background tab answers the upload at once with null. This two-argument form passes an
        // empty capture string to the controller.
        if (tab.inForeground) {
            tab.controller.openFileChooser(uploadMsg, acceptType, "");
        } else {
            uploadMsg.onReceiveValue(null);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        if (tab.inForeground) {
            tab.controller.openFileChooser(uploadMsg, acceptType, capture);
        } else {
            uploadMsg.onReceiveValue(null);
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<String[]> filePathCallback) {

        // Unlike the other chooser methods, this forwards whether or not the tab is in the
        // foreground.
        tab.controller.showFileChooser(filePathCallback);

    }
}
