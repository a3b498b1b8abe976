package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.telteno.ms.telteno_pc.R;

/**
 * The URL bar: the address field and the state of the current page's load (busy while it loads).
 */
public abstract class UrlBarBase extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    protected final Context mContext;
    ChartHost urlEdit;
    ToolbarSettings controller;
    BaseToolbarController uiController;
    final UrlState urlState = new UrlState();
    private boolean compact;

    /** The load state the bar shows. */
    static final class UrlState {
        boolean busy;
    }

    public UrlBarBase(Context context) {
        super(context);
        mContext = context;
    }

    public UrlBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public UrlBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        urlEdit = (ChartHost) findViewById(R.id.url);
        urlEdit.setOnFocusChangeListener(this);
    }

    final void setControllers(ToolbarSettings controller, BaseToolbarController uiController) {
        this.controller = controller;
        this.uiController = uiController;
    }

    void showStopButton() {
        urlState.busy = true;
    }

    void showRefreshButton() {
        urlState.busy = false;
    }

    void setUrlText(String url) {
        urlEdit.setTag(url);
        if (!isEditingUrl()) {
            urlEdit.setText(url == null ? "" : url, false);
        }
    }

    final boolean isEditingUrl() {
        return urlEdit.hasFocus();
    }

    /** A compact bar leaves out the buttons around the address. */
    final void setCompact(boolean compact) {
        this.compact = compact;
    }

    boolean isCollapsed() {
        return compact;
    }

    /** Ends editing: the keyboard goes away and the page's address is shown again. */
    final void dismissInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(urlEdit.getWindowToken(), 0);
        urlEdit.clearFocus();
        setUrlText(urlEdit.currentUrl);
    }

    /** Leaves editing and shows the page's address again. */
    final void resetState() {
        if (isEditingUrl()) {
            dismissInput();
        }
        setUrlText(urlEdit.currentUrl);
    }

    boolean isBusy() {
        return urlState.busy;
    }

    abstract void setToolbarMode(int mode);

    /** Shows the tab's address and its load state. */
    void onTabUpdated(BrowserTab tab) {
        urlEdit.currentUrl = tab.getDisplayUrl();
        if (tab.inPageLoad) {
            showStopButton();
        } else {
            showRefreshButton();
        }
        setUrlText(urlEdit.currentUrl);
    }

    @Override
    public void onClick(View view) {
        if (view == urlEdit) {
            urlEdit.requestFocus();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && view == urlEdit) {
            setUrlText(urlEdit.currentUrl);
        }
    }
}
