package com.telteno.ms.settings;

import android.content.Context;
import android.provider.Settings;

import com.telteno.ms.cryptography.AESEncryptor;

import app.core.AndroidVersion;
import app.core.StringEncryptor;

class InfoXmlScrambler {
	final AESEncryptor encryptor;
	private final StringEncryptor cipher;
	final boolean useFallback;
	private static final byte[] defaultKey = new byte[16];
	private static final byte[] defaultIv = new byte[16];

	public InfoXmlScrambler(Context context, boolean keepFallback) {
		final String keyBase = Settings.Secure.getString(context.getContentResolver(), "android_id") + "|" + context.getPackageName();
		this.useFallback = AndroidVersion.isLegacyDevice(context);
		byte[] subscription;
		if (this.useFallback) {
			subscription = defaultKey;
		}
		else {
			subscription = SubscriptionInfoHelper.getSubscriptionBytes(context);
		}
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		if (subscription == null || this.useFallback) {
			key = defaultKey;
			iv = defaultIv;
		}
		else {
			System.arraycopy(subscription, 0, key, 0, 16);
			System.arraycopy(subscription, 16, iv, 0, 16);
		}
		AESEncryptor enc = null;
		if (!this.useFallback) {
			enc = new AESEncryptor(keyBase, key, iv, "InfoXml" + "|");
			if (!enc.deriveKey()) {
				enc = null;
			}
		}
		this.encryptor = enc;
		if (keepFallback || this.useFallback) {
			this.cipher = new StringEncryptor(keyBase, key, iv, "InfoXml" + "|");
		}
		else {
			this.cipher = null;
		}
	}

	public final String encrypt(String value) {
		if (!this.useFallback) {
			String newValue = null;
			if (this.encryptor != null) {
				newValue = this.encryptor.encrypt(value);
			}
			if (newValue != null) {
				value = newValue;
			}
		}
		else {
			try {
				value = this.cipher.encrypt(value);
			}
			catch (Exception e) {
			}
		}
		return value;
	}

	public final String decrypt(String value) {
		try {
			value = this.cipher.decrypt(value);
		}
		catch (Exception e) {
		}
		return value;
	}
}
