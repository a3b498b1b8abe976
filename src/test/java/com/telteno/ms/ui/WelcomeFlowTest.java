package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.telteno_pc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.core.AndroidVersion;

/** The first-run activation screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest extends ShellTestBase {

	@Test
	public void setupDoneGoesStraightToMain() {
		activatedUser();
		Activity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).create().get();
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void enteredKeyGoesToTheUpdateHelperAndARefusedKeyIsAskedAgain() throws Exception {
		ApplicationSettings.getInstance().acceptLicense();
		ActivityController<WelcomeScreenActivity> controller = Robolectric.buildActivity(WelcomeScreenActivity.class).setup();
		Activity welcome = controller.get();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText code = (EditText) dialog.findViewById(R.id.enterSubscriptionCode);
		assertFalse(dialog.findViewById(R.id.buttonActivate).isEnabled());
		code.setText("ABCD-EFGH-IJKL");
		assertTrue(dialog.findViewById(R.id.buttonActivate).isEnabled());
		dialog.findViewById(R.id.buttonActivate).performClick();
		settle();
		Intent helper = shadowOf(welcome).getNextStartedActivity();
		assertEquals(UpdateHelperActivity.class.getName(), helper.getComponent().getClassName());
		assertEquals("ABCD-EFGH-IJKL", helper.getStringExtra("updatehelper.subscription_key"));
		assertEquals(11, helper.getIntExtra("updatehelper.activation_type", 0));

		controller.pause();
		shadowOf(welcome).receiveResult(helper, -19, null);
		controller.resume();
		settle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AndroidVersion.formatErrorMessage("ACTIVATION_TYPE_KEY_ASKED_DURING_ACTIVATION", -19, app),
				shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.enterSubscriptionCode) != null);
	}

	@Test
	public void cancelledUpdateHelperShowsTheActionButtonInsteadOfReopening() throws Exception {
		ApplicationSettings.getInstance().acceptLicense();
		ActivityController<WelcomeScreenActivity> controller = Robolectric.buildActivity(WelcomeScreenActivity.class).setup();
		Activity welcome = controller.get();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.enterSubscriptionCode)).setText("ABCD-EFGH-IJKL");
		dialog.findViewById(R.id.buttonActivate).performClick();
		settle();
		Intent helper = shadowOf(welcome).getNextStartedActivity();
		assertEquals(UpdateHelperActivity.class.getName(), helper.getComponent().getClassName());

		controller.pause();
		shadowOf(welcome).receiveResult(helper, Activity.RESULT_CANCELED, null);
		controller.resume();
		settle();
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.button).getVisibility());
	}
}
