package app.core;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telteno.ms.telteno_pc.R;

/**
 * The title bar above the page: the URL bar and, below it, the automatic-login panel.
 */
public class ToolbarContainer extends LinearLayout {
    UrlBarBase views;
    AutoLoginView accountView;
    Animator translationAnimator;
    /** Set while tabs change, so the bar is not laid out halfway. */
    boolean suppressLayout;

    public ToolbarContainer(Context context) {
        super(context);
    }

    public ToolbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
        views = (UrlBarBase) findViewById(R.id.urlbar);
        accountView = (AutoLoginView) findViewById(R.id.autologin);
        if (accountView != null) {
            accountView.setTitleBar(this);
        }
    }

    @Override
    public void requestLayout() {
        if (!suppressLayout) {
            super.requestLayout();
        }
    }

    final void setShown(boolean shown) {
        setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    final void showAccount(boolean animate) {
        if (accountView != null) {
            accountView.setVisibility(View.VISIBLE);
            if (animate) {
                accountView.setAlpha(0f);
                accountView.animate().alpha(1f).start();
            }
        }
    }

    final void hideAccount(boolean animate) {
        if (accountView != null) {
            accountView.setVisibility(View.GONE);
        }
    }
}
