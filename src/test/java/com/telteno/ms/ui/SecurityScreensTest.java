package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.telteno_pc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Security code change, the lock screen and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest extends ShellTestBase {

	private static void enterCodes(Activity screen, String code, String confirmation) {
		((EditText) screen.findViewById(R.id.enter_security_code_edit_text)).setText(code);
		((EditText) screen.findViewById(R.id.confirm_security_code_edit_text)).setText(confirmation);
		screen.findViewById(R.id.buttonDone).performClick();
	}

	@Test
	public void matchingCodesChangeTheSecurityCode() throws Exception {
		activatedUser();
		FSMSPasswordUtility.changePassword("12345", null);
		Intent open = intent(SecurityCodeChangeActivity.class).putExtra("CALLING_ACTIVITY", "ANTI_THEFT:settings");
		Activity screen = Robolectric.buildActivity(SecurityCodeChangeActivity.class, open).setup().get();
		enterCodes(screen, "24680", "24680");
		assertEquals(app.getString(R.string.SECURITY_CODE_CHANGE_SUCCESSFUL), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertTrue(FSMSPasswordUtility.verifyPassword("24680"));
		assertTrue(!FSMSPasswordUtility.verifyPassword("12345"));
	}

	@Test
	public void differentCodesAreRefused() throws Exception {
		activatedUser();
		Activity screen = Robolectric.buildActivity(SecurityCodeChangeActivity.class).setup().get();
		enterCodes(screen, "12345", "12346");
		assertEquals(app.getString(R.string.SECURITY_CODE_MISMATCH),
				((TextView) screen.findViewById(R.id.enter_security_code_info)).getText().toString());
		assertTrue(!screen.isFinishing());
		assertTrue(!FSMSPasswordUtility.isPasswordSet());
	}

	private Activity lockScreen() throws Exception {
		activatedUser();
		FSMSPasswordUtility.changePassword("12345", null);
		Intent blocked = intent(PasswordVerificationActivity.class)
				.putExtra("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED", true);
		Activity lock = Robolectric.buildActivity(PasswordVerificationActivity.class, blocked).setup().get();
		settle();
		return lock;
	}

	private static void typeCode(String code) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.security_code)).setText(code);
		dialog.findViewById(R.id.ok).performClick();
		settle();
	}

	private boolean broadcast(String action) {
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void lockScreenLetsTheRightCodeThrough() throws Exception {
		Activity lock = lockScreen();
		typeCode("12345");
		assertTrue(broadcast("telteno.CustomBroadcastIntent.password_verification_success"));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void lockScreenRefusesAfterThreeWrongCodes() throws Exception {
		lockScreen();
		for (int i = 0; i < 3; i++) {
			typeCode("99999");
			assertEquals(app.getString(R.string.PASSWORD_INVALID), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(broadcast("telteno.CustomBroadcastIntent.password_verification_fail"));
		assertTrue(!broadcast("telteno.CustomBroadcastIntent.password_verification_success"));
	}

	@Test
	public void logOutResetsTheAppAndRestartsIt() throws Exception {
		activatedUser();
		FSMSPasswordUtility.changePassword("12345", null);
		Activity account = Robolectric.buildActivity(AccountDetailsActivity.class).setup().get();
		account.findViewById(R.id.textLogOutUser).performClick();
		settle();
		Dialog code = ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.security_code)).setText("12345");
		code.findViewById(R.id.ok).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
		settle();
		Intent next = shadowOf(account).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
	}
}
