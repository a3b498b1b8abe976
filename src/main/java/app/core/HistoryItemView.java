/*
 * Shows one history entry as a horizontal scroll container holding an inflated title, URL and
 * favicon layout, with the star hidden. The setters keep the full title and URL in fields but show
 * at most 80 characters, and the URL is shown after TitleFormatter formatting. The interactive
 * flag, off from construction, decides whether touches and horizontal scrolling reach
 * HorizontalScrollView. When it is off, touches are refused and children are measured against the
 * parent's width so they fit instead of scrolling.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

class HistoryItemView extends HorizontalScrollView {
  protected TextView titleView;
  protected TextView urlView;
  protected String url;
  protected ImageView faviconView;
  String title;
  private boolean interactive = false;
  HistoryItemView(Context context) {
    super(context);
    setClickable(false);
    // Runs before inflation, so it only sets the flag, focusability and the parent touch request;
    // measurement changes apply from the first layout.
    setInteractive(false);
    LayoutInflater.from(context).inflate(R.layout.history_item, this);
    titleView = (TextView)findViewById(R.id.title);
    urlView = (TextView)findViewById(R.id.url);
    faviconView = (ImageView)findViewById(R.id.favicon);
    findViewById(R.id.star).setVisibility(View.GONE);
  }
  final String getUrl() {
    return url;
  }
  /**
   * A null bitmap falls back to the default browser icon resource.
   */
  final void setFavicon(Bitmap icon) {
    if(icon != null)
      faviconView.setImageBitmap(icon);
    else
      faviconView.setImageResource(R.drawable.app_web_browser_sm);
  }
  final void setFaviconBackground(PaintDrawable drawable) {
    faviconView.setBackgroundDrawable(drawable);
  }
  final void setTitle(String title) {
    // A null title is ignored, so the previous field value and text stay.
    if(title == null)
      return;
    this.title = title;
    // For example, a 100-character title shows its first 80 characters while the field keeps all
    // 100.
    if(title.length() > 80)
      title = title.substring(0, 80);
    titleView.setText(title);
  }
  final void setUrl(String url) {
    if(url == null)
      return;
    this.url = url;
    // The field keeps the raw URL, so getUrl returns it unformatted and unshortened.
    url = TitleFormatter.format(url);
    if(url.length() > 80)
      url = url.substring(0, 80);
    urlView.setText(url);
  }
  final void setInteractive(boolean isInteractive) {
    interactive = isInteractive;
    setFocusable(interactive);
    setFocusableInTouchMode(interactive);
    // When not interactive this passes true, asking ancestors not to intercept this view's
    // touches.
    requestDisallowInterceptTouchEvent(!interactive);
    requestLayout();
  }
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Returning false when not interactive leaves the touch unconsumed, so the scroll view never
    // scrolls.
    if(interactive)
      return super.onTouchEvent(ev);
    return false;
  }
  @Override
  protected void measureChild(final View view, final int widthMeasureSpec,
                              final int heightMeasureSpec) {
    if(interactive) {
      super.measureChild(view, widthMeasureSpec, heightMeasureSpec);
      return;
    }
    // When not interactive, measure the child to fit instead of letting it scroll horizontally
    final ViewGroup.LayoutParams lp = view.getLayoutParams();
    // Builds the width spec from the parent's spec minus padding and the child's own width,
    // instead of the unbounded width the scroll view would give, so the child is clipped to fit.
    final int childWidthMeasureSpec
    = getChildMeasureSpec(widthMeasureSpec, mPaddingLeft + mPaddingRight,
      lp.width);
    final int childHeightMeasureSpec
    = getChildMeasureSpec(heightMeasureSpec, mPaddingTop + mPaddingBottom,
      lp.height);
    view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
  }
  @Override
  protected void measureChildWithMargins(final View child, final int parentWidthMeasureSpec,
                                         final int widthUsed, final int parentHeightMeasureSpec,
                                         final int heightUsed) {
    if(interactive) {
      super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
      return;
    }
    // Assumes the child carries margin layout params; any other params type throws
    // ClassCastException here.
    final ViewGroup.MarginLayoutParams lp
    = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
    final int childWidthMeasureSpec
    = getChildMeasureSpec(parentWidthMeasureSpec, mPaddingLeft + mPaddingRight +
      lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
    final int childHeightMeasureSpec
    = getChildMeasureSpec(parentHeightMeasureSpec, mPaddingTop + mPaddingBottom +
      lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
  }
}
