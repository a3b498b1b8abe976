package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.toasts.FsmsToastBanking;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The overlay notice shown over other apps, with its "don't show again" box. */
@RunWith(RobolectricTestRunner.class)
public class OverlayToastTest extends ShellTestBase {

	private static void texts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	@Test
	public void bankingNoticeShowsAndCanBeTurnedOff() throws Exception {
		activatedUser();
		new FsmsToastBanking(app).show();
		settle();
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) shadowOf(windows)).getViews();
		assertEquals(1, views.size());
		List<String> shown = new ArrayList<>();
		texts(views.get(0), shown);
		assertTrue(shown.contains(app.getString(R.string.SAFE_BANKING_TRUSTED_ENTER_NOTIFICATION)));
		views.get(0).findViewById(R.id.toast_checkbox_container).performClick();
		assertFalse(FsmsNotification.SHOW_TRUSTED_BANKING_SITE_NOTIFICATION.isEnabled());
	}
}
