package com.telteno.ms.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * One push message of the backend: its type, texts and the address its button opens. It travels
 * in intents and fragment arguments.
 */
public class PushNotificationMessage implements Parcelable {

	/** Kinds of push message; a nagging message asks the user to upgrade. */
	public enum Type {
		NAGGING,
		GENERIC;

		static Type fromTypeId(String typeId) {
			return typeId != null && typeId.toLowerCase(Locale.US).contains("nag") ? NAGGING : GENERIC;
		}
	}

	public final String typeId;
	public final Type type;
	public final String title;
	public final String body;
	public final String buttonLabel;
	public final URI url;
	/** What analytics reports for the message: the address its button opens. */
	public final String trackingLabel;

	public PushNotificationMessage(String typeId, String title, String body, String buttonLabel, URI url) {
		this.typeId = typeId;
		this.type = Type.fromTypeId(typeId);
		this.title = title;
		this.body = body;
		this.buttonLabel = buttonLabel;
		this.url = url;
		this.trackingLabel = url != null ? url.toString() : null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeId);
		dest.writeString(title);
		dest.writeString(body);
		dest.writeString(buttonLabel);
		dest.writeString(url != null ? url.toString() : null);
	}

	public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
		@Override
		public PushNotificationMessage createFromParcel(Parcel in) {
			String typeId = in.readString();
			String title = in.readString();
			String body = in.readString();
			String buttonLabel = in.readString();
			String address = in.readString();
			URI url = null;
			if (address != null) {
				try {
					url = new URI(address);
				} catch (URISyntaxException e) {
					// written from a valid URI, so this does not happen
				}
			}
			return new PushNotificationMessage(typeId, title, body, buttonLabel, url);
		}

		@Override
		public PushNotificationMessage[] newArray(int size) {
			return new PushNotificationMessage[size];
		}
	};
}
