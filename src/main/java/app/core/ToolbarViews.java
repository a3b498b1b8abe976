package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telteno.ms.telteno_pc.R;

/**
 * The wide URL bar of large screens: back and forward buttons before the address.
 */
public class ToolbarViews extends UrlBarBase {
    ImageView backButton;
    ImageView forwardButton;

    public ToolbarViews(Context context) {
        super(context);
    }

    public ToolbarViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = (ImageView) findViewById(R.id.back);
        forwardButton = (ImageView) findViewById(R.id.forward);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
    }

    /** Enables the buttons as far as the current page allows. */
    final void updateButtons() {
        com.telteno.ms.web.WebView view = uiController == null ? null : uiController.getCurrentWebView();
        backButton.setEnabled(view != null && view.canGoBack());
        forwardButton.setEnabled(view != null && view.canGoForward());
    }

    /** Empties the address field. */
    final void clear() {
        urlEdit.setText("", false);
    }

    @Override
    void setToolbarMode(int mode) {
        backButton.setVisibility(mode == ChartHost.STATE_EDITED ? View.GONE : View.VISIBLE);
        forwardButton.setVisibility(mode == ChartHost.STATE_EDITED ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        com.telteno.ms.web.WebView web = uiController == null ? null : uiController.getCurrentWebView();
        if (view == backButton && web != null && web.canGoBack()) {
            web.goBack();
        } else if (view == forwardButton && web != null && web.canGoForward()) {
            web.goForward();
        } else {
            super.onClick(view);
        }
    }
}
