package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.Activity2;

/** The shared dialog helper that every screen shows its dialogs through. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends ShellTestBase implements AppDialog.IDialogListener {

	private final List<String> results = new ArrayList<>();

	@Override
	public void onButtonResult(int buttonResult, String tag) {
		results.add(buttonResult + " " + tag);
	}

	@Override
	public void onOtherButton(int index, String tag) {
		results.add("other " + index + " " + tag);
	}

	private Activity2 host() throws Exception {
		activatedUser();
		Activity2 about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		settle();
		return about;
	}

	@Test
	public void errorDialogShowsItsTextAndReportsOk() throws Exception {
		Activity2 host = host();
		Bundle data = new Bundle();
		data.putString("title", "T");
		data.putString("message", "M");
		assertEquals("tag", AppDialog.showTypeTwoDialog(106, data, "tag", host, this));
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T", shadowOf(dialog).getTitle().toString());
		assertEquals("M", shadowOf(dialog).getMessage().toString());
		assertNull(AppDialog.showTypeTwoDialog(106, data, "second", host, this));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(results.contains("2 tag"));
		assertEquals("again", AppDialog.showTypeTwoDialog(106, data, "again", host, this));
	}

	@Test
	public void keyEditorTakesOnlyAWellFormedCode() throws Exception {
		Activity2 host = host();
		AppDialog.showTypeFiveDialog("editor", host, this);
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = firstEditText(dialog.getWindow().getDecorView());
		input.setText("ABCD-EFGH");
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		input.setText("ABCD-EFGH-IJKL");
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(results.contains("2 editor"));
		assertEquals("ABCD-EFGH-IJKL", AppDialog.getInputText());
	}

	static EditText firstEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
