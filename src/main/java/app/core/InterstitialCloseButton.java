/*
 * A full-frame clickable layout for an ad activity that centres a square image close button of a
 * given dp size. A click on either the frame or the button asks the listener to close.
 * setCloseVisible switches the button between shown, invisible and gone.
 */
package app.core;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdActivity;

@KeepAnnotation
public final class InterstitialCloseButton extends FrameLayout implements View.OnClickListener {
   private final ImageButton closeButton;
   private final CloseListener listener;

   public InterstitialCloseButton(AdActivity activity, int buttonSize, CloseListener listener) {
      super(activity);
      this.listener = listener;
      // The frame listens too, so taps anywhere on it, not just on the button, reach onClick.
      this.setOnClickListener(this);
      this.closeButton = new ImageButton(activity);
      this.closeButton.setImageResource(android.R.drawable.btn_dialog);
      this.closeButton.setBackgroundColor(0);
      this.closeButton.setOnClickListener(this);
      this.closeButton.setPadding(0, 0, 0, 0);
      this.closeButton.setContentDescription("Interstitial close button");
      ViewHelper.init();
      DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
      // buttonSize is in dp and is converted to pixels for this display. The result is used for
      // both width and height.
      int size = DisplayUtils.dpToPx(metrics, buttonSize);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
      this.addView(this.closeButton, params);
   }

   @Override
   public final void onClick(View view) {
      if(this.listener != null) {
         this.listener.close();
      }
   }

   /**
    * hide decides whether the button is hidden. keepSpace then picks INVISIBLE (4, space kept)
    * over GONE (8). Otherwise the button is VISIBLE (0).
    */
   public final void setCloseVisible(boolean keepSpace, boolean hide) {
      if(hide) {
         if(keepSpace) {
            this.closeButton.setVisibility(4);
         } else {
            this.closeButton.setVisibility(8);
         }
      } else {
         this.closeButton.setVisibility(0);
      }
   }
}
