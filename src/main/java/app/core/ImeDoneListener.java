/*
 * Lets the keyboard's Done action submit the password dialog by clicking its positive button.
 */
package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

final class ImeDoneListener implements TextView.OnEditorActionListener {
   private PasswordDialog dialog;

   ImeDoneListener(PasswordDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Action id 6 is EditorInfo.IME_ACTION_DONE and button -1 is
      // DialogInterface.BUTTON_POSITIVE; returning true marks the event consumed, while other
      // actions return false and fall through.
      if(actionId == 6) {
         this.dialog.alertDialog.getButton(-1).performClick();
         return true;
      } else {
         return false;
      }
   }
}
