package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The address field of the URL bar. It reports its state to the bar: 0 showing the page's address,
 * 1 focused with the address selected, 2 being edited. "Go" on the keyboard opens what was typed.
 */
public class ChartHost extends EditText implements TextView.OnEditorActionListener {
    static final int STATE_NORMAL = 0;
    static final int STATE_HIGHLIGHTED = 1;
    static final int STATE_EDITED = 2;

    UrlBarBase urlBar;
    /** The address of the page, shown again when editing ends. */
    String currentUrl;
    private StateListener stateListener;
    private int state = STATE_NORMAL;
    private boolean settingText;

    /**
     * Told when the field's state changes.
     */
    public interface StateListener {
        void setToolbarMode(int state);
    }

    public ChartHost(Context context) {
        super(context);
        init();
    }

    public ChartHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_GO);
        setSelectAllOnFocus(true);
        setOnEditorActionListener(this);
    }

    final void setStateListener(StateListener listener) {
        stateListener = listener;
        refreshAt(this, state);
    }

    /** Sets the text without counting it as an edit by the user. */
    final void setText(CharSequence text, boolean edited) {
        settingText = !edited;
        setText(text);
        settingText = false;
    }

    /** Moves the field to the state and tells the listener. */
    static void refreshAt(ChartHost host, int state) {
        host.state = state;
        if (host.stateListener != null) {
            host.stateListener.setToolbarMode(state);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        post(new PostedRefreshTask(this, focused ? STATE_HIGHLIGHTED : STATE_NORMAL));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!settingText && hasFocus() && state != STATE_EDITED) {
            refreshAt(this, STATE_EDITED);
        }
    }

    /** Text with a dot or a scheme and no spaces is an address; anything else is a search. */
    private static boolean looksLikeAddress(String text) {
        return text.indexOf(' ') < 0 && (text.indexOf('.') > 0 || text.indexOf(':') > 0);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (urlBar == null || urlBar.controller == null) {
            return false;
        }
        String typed = getText().toString().trim();
        if (typed.length() == 0) {
            return false;
        }
        urlBar.controller.openUrl(looksLikeAddress(typed) ? UrlPatterns.normalizeUrl(typed)
                : SearchEngineRegistry.getSearchEngines(getContext()).get(0).getSearchUri(typed));
        urlBar.dismissInput();
        return true;
    }
}
