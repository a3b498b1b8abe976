package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.telteno.ms.telteno_pc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The upgrade page. AppState.isFeatureAllowed never allows the SUBSCRIBE page in this build, so
 * navigation falls back to HOME; the page is shown here the way the navigator shows any page.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradePageTest extends ShellTestBase {

	private MainActivity openUpgradePage() throws Exception {
		MainActivity main = show(MainActivity.class, intent(MainActivity.class));
		settle();
		main.pageNavigator.showFragment(UpgradeFragment.class);
		settle();
		return main;
	}

	@Test
	public void buyOpensTheStoreWithTheSubscriptionCode() throws Exception {
		activatedUser();
		MainActivity main = openUpgradePage();
		assertTrue(main.pageNavigator.currentFragment instanceof UpgradeFragment);
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.buttonBuy).performClick();
		settle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://mobile.shop.example/cgi-bin/addcart?ARTICLE_ID=FSBP&SUBSCODE=ABCD1234EFGH"));
	}

	@Test
	public void enteredKeyIsActivatedAndConfirmed() throws Exception {
		activatedUser();
		MainActivity main = openUpgradePage();
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.buttonEnterKey).performClick();
		settle();
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		DialogsTest.firstEditText(editor.getWindow().getDecorView()).setText("ABCD-EFGH-IJKL");
		editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent helper = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateHelperActivity.class.getName(), helper.getComponent().getClassName());
		assertEquals(12, helper.getIntExtra("updatehelper.activation_type", 0));
		shadowOf(main).receiveResult(helper, Activity.RESULT_OK, null);
		settle();
		assertEquals(app.getString(R.string.PRODUCT_ACTIVATION_SUCCESSFUL), ShadowToast.getTextOfLatestToast());
	}
}
