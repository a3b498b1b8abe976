/*
 * Produces the HTML of a block page from the blockpage_dolphin.html asset by replacing placeholder
 * text. The placeholders receive a JavaScript object of localized strings, the tab id, the blocked
 * URL's scheme and host, and an orientation code. If the asset cannot be read, the template is
 * empty and so is the result.
 */
package com.telteno.ms.dolphin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.telteno.ms.telteno_pc.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Scanner;

import app.core.AndroidVersion;

public class BlockPageUtility {


	/**
	 * String.replace swaps every occurrence of each placeholder. The orientation code is "l" for
	 * landscape and "p" otherwise, the same codes MsAddonService sends to setOrientation on
	 * rotation.
	 */
	public static String buildBlockPage(final Context context, final String blockedUrl, final int windowId) {
		final AssetManager assetManager = context.getAssets();
		String originalString = "";
		InputStream is = null;
		try {
			is = assetManager.open("blockpage_dolphin.html");
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// stream as one token; an empty stream yields "" through hasNext.
			final Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
			originalString = s.hasNext() ? s.next() : "";
		} catch (IOException e) {
			// NB: Nothing can be done here
		} finally {
			AndroidVersion.closeQuietly(is);
		}

		final StringBuffer stringBuffer = new StringBuffer();
		// Each string goes through htmlEncode, which turns a single quote into an entity, so a
		// translated text cannot end the single-quoted literal it sits in.
		stringBuffer
				.append("var StringResources = ")
				.append("{TITLE:'")
				.append(TextUtils.htmlEncode(context
						.getString(R.string.BROWSING_PROTECTION_TITLE)))
				.append("',ALT_WARNING:'")
				.append(TextUtils.htmlEncode(context
						.getString(R.string.BROWSING_PROTECTION_ALT_WARNING)))
				.append("',HEADING:'")
				.append(TextUtils.htmlEncode(context
						.getString(R.string.BROWSING_PROTECTION_HEADING)))
				.append("',MESSAGE:'")
				.append(TextUtils.htmlEncode(context
						.getString(R.string.BROWSING_PROTECTION_MESSAGE)))
				.append("',BACK:'")
				.append(TextUtils.htmlEncode(context
						.getString(R.string.BROWSING_PROTECTION_BACK)))
				.append("',ENTER_ANYWAY:'")
				.append(TextUtils.htmlEncode(context
						.getString(R.string.BROWSING_PROTECTION_ENTER_ANYWAY)))
				.append("'}");

		String replacedString = originalString.replace("/*StringResources*/",
				stringBuffer);
		replacedString = replacedString.replace("/*viewId*/",
				Integer.toString(windowId));
		replacedString = replacedString.replace("blockedSiteUrl",
				extractOrigin(blockedUrl));
		replacedString = replacedString.replace("initialBodyOrientaion",
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "l"
						: "p");

		return replacedString;
	}

	private static String extractOrigin(final String blockedUrl) {

		final StringBuilder sb = new StringBuilder();
		try {
			final URI uri = new URI(TextUtils.htmlEncode(blockedUrl));
			sb.append(uri.getScheme()).append("://").append(uri.getHost());
		} catch (final URISyntaxException e) {
			final Uri uri = Uri.parse(TextUtils.htmlEncode(blockedUrl));
			sb.append(uri.getScheme()).append("://").append(uri.getHost());
		}

		return sb.toString();
	}
}
