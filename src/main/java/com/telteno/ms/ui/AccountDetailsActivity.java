/*
 * Shows the logged-in account and runs the log-out flow through a Handler. A click posts message 2
 * when anti-theft or parental control is allowed, otherwise message 1. handleMessage turns message
 * 1 into the log-out dialog and message 2 into a security-code dialog. That dialog's result feeds
 * back through onDialogResult as message 1 on a correct code, 4 on a wrong one, or 3 for the
 * forgot-code screen.
 */
package com.telteno.ms.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.EnterSecurityCodeDialog;
import com.telteno.ms.ui.dialogs.LogOutDialog;

import app.core.FeatureType;

public class AccountDetailsActivity extends BaseFullScreenActivity
  implements BaseDialog.DialogResultListener, View.OnClickListener, Handler.Callback {

  private Handler handler;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_account_details);
    handler = new Handler(this);
    TextView text = (TextView) findViewById(R.id.textLoggedIn);
    String logged = String.format(
      getString(R.string.ACCOUNT_DETAILS_LOGGED_IN),
      getString(R.string.SAFE_SERVICE_NAME));
    text.setText(logged);
    findViewById(R.id.textLogOutUser).setOnClickListener(this);
  }

  @Override
  protected void onPause() {
    // Dropping pending messages keeps a queued dialog, toast or activity start from running after
    // the screen is paused.
    handler.removeCallbacksAndMessages(null);
    super.onPause();
  }

  @Override
  protected final String resolveDialogTag(String tag) {
    return null;
  }

  @Override
  public final void onDialogResult(String tag, int result, Bundle bundle) {
    // Only the security-code dialog's tag is handled. Results from other dialogs are ignored.
    if ("kjhrf9g54safdyf".equals(tag)) {
      if (result == DialogInterface.BUTTON_POSITIVE) {
        // A positive result without a bundle carries no verdict, so nothing happens.
        if (bundle == null) {
          return;
        }
        boolean correct = bundle
          .getBoolean("enter_security_code_dlg_is_code_correct");
        if (correct) {
          handler.sendEmptyMessage(1);
        } else {
          handler.sendEmptyMessage(4); // wrong security code
        }
      } else if (result == DialogInterface.BUTTON_NEUTRAL) {
        // The neutral button leads to the forgot-code screen.
        handler.sendEmptyMessage(3);
      }
    }
  }

  @Override
  public void onClick(View v) {

    if (v.getId() == R.id.textLogOutUser) {
      int message;
      if (FeatureType.ANTI_THEFT.isAllowed(AccountDetailsActivity.this)
        || FeatureType.PARENTAL_CONTROL.isAllowed(AccountDetailsActivity.this)) {
        message = 2; // password request
      } else {
        message = 1; // log off question
      }
      handler.sendEmptyMessage(message);
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
    case 1: {
      LogOutDialog logOutDialog = new LogOutDialog();
      // Marking the dialog dismissed is what the inline note calls treating it as a system dialog.
      logOutDialog.dismissedFlag = true; // consider as system dialog
      logOutDialog.show(getDialogManager(), "fdsa6jhg457645");
      break;
    }
    // log off with password request and check is success
    case 2: {
      EnterSecurityCodeDialog enterCodeDialog = new EnterSecurityCodeDialog();
      enterCodeDialog.dismissedFlag = true; // consider as system dialog
      // The tag passed here must match the one checked in onDialogResult, or the result is
      // ignored.
      enterCodeDialog.show(getDialogManager(), "kjhrf9g54safdyf");
      break;
    }
    case 3: {
      Intent intent = new Intent(AccountDetailsActivity.this,
        ForgotSecurityCodeActivity.class);
      startActivity(intent);
      break;
    }
    case 4: {
      Toast.makeText(this, R.string.PASSWORD_INVALID, Toast.LENGTH_SHORT)
        .show();
      break;
    }
    default:
      // Unknown codes return false so the Handler reports them as unhandled.
      return false;
    }
    return true;
  }
}
