/*
 * Drives the browser's URL bar. After inflation it binds the stop/refresh, clear, voice, magnify,
 * tab switcher, more and icon views, and setToolbarMode decides which of them show. The stop
 * button doubles as refresh: showStopButton and showRefreshButton swap its icon and accessibility
 * text, and a click either stops a busy load or reloads the current page. The URL field keeps the
 * raw address in its tag while it shows formatted text, and that text is rewritten only when the
 * user is not editing. The overflow popup menu is built once from the activity's options menu, and
 * isBusy stays true while the menu is open.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.WebView;

public class BrowserUrlBar
    extends UrlBarBase
    implements ChartHost.StateListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
    
    private View iconCombo;
    private ImageView stopButton;
    private ImageView clearButton;
    private ImageView voiceButton;
    private ImageView magnifyButton;
    private View tabSwitcherButton;
    private View moreButton;
    private Drawable refreshIcon;
    private Drawable stopIcon;
    private String refreshDescription;
    private String stopDescription;
    private View titleBackground;
    private Drawable textFieldActiveBackground;

    private PopupMenu optionsMenu;
    /**
     * Set when the popup is shown and cleared in onDismiss; isBusy reads it.
     */
    private boolean menuOpen;
    private boolean hasPermanentMenuKey;

    private View incognitoIcon;

    public BrowserUrlBar(Context context) {
        super(context);
    }

    public BrowserUrlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserUrlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each clickable view registers this bar as its listener, and onClick tells the views
        // apart by identity.
        stopButton = (ImageView)findViewById(R.id.stop);
        stopButton.setOnClickListener(this);
        clearButton = (ImageView)findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        voiceButton = (ImageView)findViewById(R.id.voice);
        voiceButton.setOnClickListener(this);
        magnifyButton = (ImageView) findViewById(R.id.magnify);
        tabSwitcherButton = findViewById(R.id.tab_switcher);
        tabSwitcherButton.setOnClickListener(this);
        moreButton = findViewById(R.id.more);
        moreButton.setOnClickListener(this);
        iconCombo = findViewById(R.id.iconcombo);
        iconCombo.setOnClickListener(this);
        titleBackground = findViewById(R.id.title_bg);
        setCompact(false);
        final Resources resources = getContext().getResources();
        stopIcon = resources.getDrawable(R.drawable.ic_stop_holo_dark);
        refreshIcon = resources.getDrawable(R.drawable.ic_refresh_holo_dark);
        stopDescription = resources.getString(R.string.accessibility_button_stop);
        refreshDescription = resources.getString(R.string.accessibility_button_refresh);
        textFieldActiveBackground = resources.getDrawable(R.drawable.textfield_active_holo_dark);

        // Links the edit field back to this bar and sends its state changes here, because the bar
        // implements ChartHost.StateListener.
        urlEdit.urlBar = this;
        urlEdit.setStateListener(this);

        // Holds the negation of the permanent menu key check, so it is true on devices without
        // that key; setToolbarMode shows the more button in mode 0 only then.
        hasPermanentMenuKey = !ViewConfiguration.get(getContext()).hasPermanentMenuKey();
        
        incognitoIcon = findViewById(R.id.incognito_icon);
    }

    @Override
    public final void showStopButton() {
        super.showStopButton();
        // Does nothing when the stop icon is already set. The icon combo is hidden only when the
        // stop button was not yet visible.
        if (stopButton.getDrawable() != stopIcon) {
            stopButton.setImageDrawable(stopIcon);
            stopButton.setContentDescription(stopDescription);
            if (stopButton.getVisibility() != View.VISIBLE) {
                iconCombo.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void showRefreshButton() {
        super.showRefreshButton();
        // Unlike showStopButton, this always resets the icon and text. It shows the icon combo
        // unless the user is editing, and restores the field's text from the current URL.
        stopButton.setImageDrawable(refreshIcon);
        stopButton.setContentDescription(refreshDescription);
        if (!isEditingUrl()) {
            iconCombo.setVisibility(View.VISIBLE);
        }
        setUrlText(urlEdit.currentUrl);
    }

    @Override
    final void setUrlText(String url) {
        urlEdit.setTag(url);
        if (!isEditingUrl()) {
            if (url == null) {
                urlEdit.setText(R.string.new_tab);
            } else {
                urlEdit.setText(TitleFormatter.format(url), false);
            }
            urlEdit.setSelection(0);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == stopButton) {
            // While a page loads, the button means stop. Otherwise it calls dismissInput and
            // reloads the current WebView, and does nothing if there is no WebView.
            if (urlState.busy) {
                controller.onStopClicked();
            } else {
                WebView web = uiController.getCurrentWebView();
                if (web != null) {
                    dismissInput();
                    web.reload();
                }
            }
        } else if (view == tabSwitcherButton) {
            // The cast requires uiController to be a BrowserUiController. A visible grid is hidden
            // into the current tab's container view; otherwise the grid is shown.
            BrowserUiController browserUi = (BrowserUiController)uiController;
            if (browserUi.tabGrid != null && browserUi.tabGrid.getVisibility() == View.VISIBLE) {
                browserUi.hideTabGrid(browserUi.tabControl.getCurrentTab().containerView, false);
            } else {
                browserUi.showTabGrid();
            }
        } else if (view == moreButton) {
            View anchor = moreButton;
            Activity activity = controller.getActivity();
            // The popup is built once and reused. If the activity declines to create the options
            // menu, the popup is discarded, so the next click tries again.
            if (optionsMenu == null) {
                optionsMenu = new PopupMenu(mContext, anchor);
                optionsMenu.setOnMenuItemClickListener(this);
                optionsMenu.setOnDismissListener(this);
                if (!activity.onCreateOptionsMenu(optionsMenu.getMenu())) {
                    optionsMenu = null;
                    return;
                }
            }

            // onPrepareOptionsMenu runs before every show, and menuOpen is set only when it lets
            // the menu open.
            if (activity.onPrepareOptionsMenu(optionsMenu.getMenu())) {
                menuOpen = true;
                optionsMenu.show();
            }
        } else if (view == clearButton) {
            urlEdit.setText("");
        } else if (view == iconCombo) {
            controller.onIconClicked();
        } else if (view == voiceButton) {
            controller.onVoiceClicked();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public final boolean isBusy() {
        // Also reports busy while the overflow menu is open, in addition to whatever the base
        // class counts as busy.
        return super.isBusy() || menuOpen;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        // Only the bar's own popup clears menuOpen and returns focus to the UI controller.
        if (menu == optionsMenu) {
            menuOpen = false;
            uiController.requestFocus();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return controller.onMenuItemSelected(item);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == urlEdit) {
            // Compares the shown text with the raw URL kept in the tag. When focus is gained and
            // the two differ, FocusRunnable is posted to run after the current event. In every
            // other case the text goes through setUrlText, which stores it as the tag and
            // reformats it when the user is not editing.
            if (hasFocus && !urlEdit.getText().toString().equals(urlEdit.getTag())) {
                post(new FocusRunnable(this));
            } else {
                setUrlText(urlEdit.getText().toString());
            }        
        }
        super.onFocusChange(view, hasFocus);
    }

    @Override
    public final void setToolbarMode(int mode) {
        // The voice button is hidden first in every mode and shown again only in mode 1, when a
        // controller exists and reports voice available. A mode other than 0, 1 or 2 changes
        // nothing else.
        voiceButton.setVisibility(View.GONE);
        switch (mode) {
        case 0:
            // Mode 0 shows the icon combo and the tab switcher, and removes the field background.
            iconCombo.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            magnifyButton.setVisibility(View.GONE);
            tabSwitcherButton.setVisibility(View.VISIBLE);
            titleBackground.setBackgroundDrawable(null);
            moreButton.setVisibility(hasPermanentMenuKey ? View.VISIBLE : View.GONE);  
            break;
            
        case 1:
            // Mode 1 shows the stop button over the active text field background.
            iconCombo.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            if (controller != null && controller.isVoiceAvailable()) {
                voiceButton.setVisibility(View.VISIBLE);
            }
            magnifyButton.setVisibility(View.GONE);
            tabSwitcherButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            titleBackground.setBackgroundDrawable(textFieldActiveBackground);
            break;
            
        case 2:
            // Mode 2 shows the clear and magnify buttons over the active background.
            iconCombo.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            magnifyButton.setVisibility(View.VISIBLE);
            tabSwitcherButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            titleBackground.setBackgroundDrawable(textFieldActiveBackground);
            break;
        }
    }

    @Override
    public final void onTabUpdated(BrowserTab tab) {
        super.onTabUpdated(tab);
        // The incognito icon follows the incognito state of each updated tab.
        incognitoIcon.setVisibility(tab.isIncognito() ? View.VISIBLE : View.GONE);
    }

}
