/*
 * Keeps at most one dialog, known by its tag, alive across the activity lifecycle. onPause and
 * onSaveInstanceState dismiss the dialog but keep the tag, the tag goes into the saved bundle and
 * is read back in onCreate, and onPostResume calls openDialog with force set so it opens again. A
 * button result clears the tag so nothing reopens. Subclasses pick the tag actually held through
 * resolveDialogTag.
 */
package com.telteno.ms.ui;

import android.os.Bundle;

import com.telteno.ms.tracking.TrackableActivity;

public abstract class BaseFullScreenActivity extends TrackableActivity implements AppDialog.IDialogListener
{
  private final boolean uiHelperEnabled;
  /**
   * Stops a second dismissal when both onPause and onSaveInstanceState run for the same dialog;
   * onPostResume resets it.
   */
  private boolean dialogDismissed;
  protected String dialogTag;

  public BaseFullScreenActivity()
  {
    this.uiHelperEnabled = true;
  }

  // Skips the UiHelper setup in onCreate
  BaseFullScreenActivity(byte paramByte)
  {
    this.uiHelperEnabled = false;
  }

  protected final void closeDialog()
  {
    if (this.dialogTag != null)
    {
      AppDialog.attachActivity(this.dialogTag, this, null);
      AppDialog.dismissDialog(this.dialogTag, this);
      this.dialogTag = null;
    }
  }

  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    if (this.uiHelperEnabled)
      UiHelper.setPortraitIfSmall(this);
    if (bundle != null)
      this.dialogTag = bundle.getString("base.setting.activity.dialog");
  }

  @Override
  public void onButtonResult(int i, String s)
  {
    // Clearing the tag keeps onPostResume from reopening a dialog the user already answered.
    this.dialogTag = null;
  }

  @Override
  public void onOtherButton(int i, String s)
  {
  }

  protected void onPause()
  {
    if ((this.dialogTag != null) && (!this.dialogDismissed))
    {
      AppDialog.attachActivity(this.dialogTag, this, null);
      AppDialog.dismissDialog(this.dialogTag, this);
      this.dialogDismissed = true;
    }
    super.onPause();
  }

  protected void onPostResume()
  {
    super.onPostResume();
    this.dialogDismissed = false;
    if (this.dialogTag != null)
      openDialog(this.dialogTag, true);
  }

  protected void onSaveInstanceState(Bundle bundle)
  {
    bundle.putString("base.setting.activity.dialog", this.dialogTag);
    if ((this.dialogTag != null) && (!this.dialogDismissed))
    {
      AppDialog.attachActivity(this.dialogTag, this, null);
      AppDialog.dismissDialog(this.dialogTag, this);
      this.dialogDismissed = true;
    }
    super.onSaveInstanceState(bundle);
  }

  final void openDialog(String paramString, boolean paramBoolean)
  {
    // A repeat request for the held tag returns early unless forced, so openDialog("a", false)
    // while "a" is held does nothing.
    if ((paramString != null) && (paramString.equals(this.dialogTag)) && (!paramBoolean))
      return;
    if (this.dialogTag != null)
    {
      AppDialog.attachActivity(this.dialogTag, this, null);
      AppDialog.dismissDialog(this.dialogTag, this);
      this.dialogTag = null;
    }
    // Any previous dialog has been dismissed and the tag cleared before the subclass result is
    // stored.
    this.dialogTag = resolveDialogTag(paramString);
  }

  protected abstract String resolveDialogTag(String paramString);
}
