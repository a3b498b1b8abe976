package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.pagenavigation.IPageNavigator.PageType;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main screen of an activated user: pages, home status, grid and drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ShellTestBase {

	private MainActivity open(Intent intent) throws Exception {
		MainActivity main = show(MainActivity.class, intent);
		settle();
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static View tile(MainActivity main, PageType page) {
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.navigationGrid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (Integer.valueOf(page.ordinal()).equals(grid.getChildAt(i).getTag(R.id.TAG_GRID_ITEM_ID))) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void requestedPageOpensAndBackReturnsHome() throws Exception {
		activatedUser();
		MainActivity main = open(intent(MainActivity.class).putExtra("pagetype", PageType.ANTI_VIRUS.ordinal()));
		assertEquals(PageType.ANTI_VIRUS, main.pageNavigator.currentPageType);
		assertTrue(main.pageNavigator.currentFragment instanceof AntiVirusFragmentIdle);
		main.onBackPressed();
		settle();
		assertEquals(PageType.HOME, main.pageNavigator.currentPageType);
		assertTrue(main.pageNavigator.currentFragment instanceof HomeFragment);
	}

	@Test
	public void pageTheUserCannotUseFallsBackToHome() throws Exception {
		activatedUser();
		MainActivity main = open(intent(MainActivity.class).putExtra("pagetype", PageType.ANTI_THEFT.ordinal()));
		assertEquals(PageType.HOME, main.pageNavigator.currentPageType);
	}

	@Test
	public void settingsPageOpensTheSettingsScreen() throws Exception {
		activatedUser();
		MainActivity main = open(intent(MainActivity.class).putExtra("pagetype", PageType.SETTINGS.ordinal()));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(false, next.getBooleanExtra("do_uninstall", true));
	}

	@Test
	public void homeShowsAProtectedDevice() throws Exception {
		activatedUser();
		MainActivity main = open(intent(MainActivity.class));
		assertEquals(app.getString(R.string.HOME_VIEW_STATUS_DEVICE_PROTECTED), text(main, R.id.textDeviceStatus));
		assertEquals(String.format(app.getString(R.string.LAST_UPDATE_CHECK), app.getString(R.string.NEVER)), text(main, R.id.textUpdateStatus));
	}

	@Test
	public void homeShowsAnExpiredSubscription() throws Exception {
		activatedUser();
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "1");
		info.put("avupdate_product_license_information_ticketnumber", "ABCD1234EFGH");
		info.put("avupdate_product_subscriptionexpires", "01.01.2020");
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
		MainActivity main = open(intent(MainActivity.class));
		assertEquals(app.getString(R.string.SUBSCRIPTION_EXPIRED), text(main, R.id.textDeviceStatus));
	}

	@Test
	public void infectionIsShownOnHomeGridAndDrawer() throws Exception {
		activatedUser();
		ApplicationSettings.getInstance().setInfected(true);
		MainActivity main = open(intent(MainActivity.class));
		assertEquals(app.getString(R.string.ANTIVIRUS_INFECTIONS_FOUND), text(main, R.id.textDeviceStatus));
		assertEquals(View.VISIBLE, tile(main, PageType.ANTI_VIRUS).findViewById(R.id.gridItemExclamation).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.menuitem_antivirus).findViewById(R.id.menuItemExclamation).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.menuitem_application_privacy).findViewById(R.id.menuItemExclamation).getVisibility());
	}

	@Test
	public void pullToRefreshRunsAnUpdateAndReportsItsResult() throws Exception {
		activatedUser();
		MainActivity main = open(intent(MainActivity.class));
		((HomeFragment) main.pageNavigator.currentFragment).onRefresh();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Intent update = started.intent;
		assertEquals(UpdateHelperActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(87, started.requestCode);
		shadowOf(main).receiveResult(update, 10, null);
		settle();
		assertEquals(app.getString(R.string.UPDATE_IS_ONGOING), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gridTileOpensItsPage() throws Exception {
		activatedUser();
		MainActivity main = open(intent(MainActivity.class));
		tile(main, PageType.ANTI_VIRUS).performClick();
		settle();
		assertEquals(PageType.ANTI_VIRUS, main.pageNavigator.currentPageType);
	}

	@Test
	public void drawerOpensAboutAndPages() throws Exception {
		activatedUser();
		MainActivity main = open(intent(MainActivity.class));
		main.findViewById(R.id.menuitem_about).performClick();
		settle();
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.menuitem_application_privacy).performClick();
		settle();
		assertEquals(PageType.APPLICATION_PRIVACY, main.pageNavigator.currentPageType);
	}
}
