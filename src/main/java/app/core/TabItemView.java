package app.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab's card in the tab overview: its title with a menu and a close button above a picture of
 * its page.
 */
final class TabItemView extends LinearLayout {
    BrowserTab tab;
    final TextView titleView;
    final ImageView thumbnailView;
    final ImageButton closeButton;
    final ImageButton menuButton;
    private final ImageView iconView;

    TabItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        menuButton = new ImageButton(context);
        menuButton.setImageResource(com.telteno.ms.telteno_pc.R.drawable.ic_desktop_holo_dark);
        closeButton = new ImageButton(context);
        closeButton.setImageResource(com.telteno.ms.telteno_pc.R.drawable.ic_stop_holo_dark);
        bar.addView(iconView);
        bar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(menuButton);
        bar.addView(closeButton);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailView.setBackgroundColor(0xFFECEFF1);
        addView(bar);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
        menuButton.setOnClickListener(listener);
        thumbnailView.setOnClickListener(listener);
    }

    /** The small icon before the title; 0 shows none. */
    final void setIcon(int resource) {
        if (resource == 0) {
            iconView.setImageDrawable(null);
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageResource(resource);
            iconView.setVisibility(VISIBLE);
        }
    }
}
