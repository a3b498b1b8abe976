/*
 * Holds the parts of an alert dialog (icon, title, subtitle and message texts, RemoteViews for
 * content and a custom view, PendingIntents and Messages for the buttons, dismiss and cancel, and
 * a cancelable flag) so they can be passed through a Parcel. writeToParcel flattens the fields in
 * a fixed order, and the private Parcel constructor reads them back in that same order. The fields
 * are only ever set by that constructor, so a default-constructed instance holds nulls and false.
 */
package com.mimeren.browser.addons;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

import app.core.AlertDialogBuilderCreator;

public class AlertDialogBuilder implements Parcelable {

	
	private Bitmap icon;
	
	private String title;
	
	private RemoteViews contentView;
	
	private String message;
	
	private String subtitle;
	
	private PendingIntent positiveIntent;
	
	private String positiveLabel;
	
	private PendingIntent negativeIntent;
	
	private String negativeLabel;
	
	private PendingIntent neutralIntent;
	
	private PendingIntent dismissIntent;
	
	private RemoteViews customView;

	private Message positiveMessage;
	
	private Message negativeMessage;
	
	private Message neutralMessage;
	
	private Message cancelMessage;
	
	private boolean cancelable;
	
	
	
	public static final Parcelable.Creator<AlertDialogBuilder> CREATOR = new AlertDialogBuilderCreator();

	
	public AlertDialogBuilder() {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each nested parcelable is written with flag 0, and a null field is allowed: it is
		// written as a null marker and read back as null.
		dest.writeParcelable(icon, 0);
		dest.writeString(title);
		dest.writeParcelable(contentView, 0);
		dest.writeString(message);
		dest.writeString(subtitle);
		dest.writeParcelable(positiveIntent, 0);
		dest.writeString(positiveLabel);
		dest.writeParcelable(negativeIntent, 0);
		dest.writeString(negativeLabel);
		dest.writeParcelable(neutralIntent, 0);
		// The boolean is written as an int, 1 for true and 0 for false. The reader treats any
		// value other than 1 as false, and this int must stay between neutralIntent and
		// dismissIntent in both methods.
		dest.writeInt(cancelable ? 1 : 0);
		dest.writeParcelable(dismissIntent, 0);
		dest.writeParcelable(customView, 0);
		dest.writeParcelable(positiveMessage, 0);
		dest.writeParcelable(negativeMessage, 0);
		dest.writeParcelable(neutralMessage, 0);
		dest.writeParcelable(cancelMessage, 0);
	}
	
	private AlertDialogBuilder(Parcel p) {
		icon = (Bitmap) p.readParcelable(null);
		title = p.readString();
		contentView = (RemoteViews) p.readParcelable(null);
		message = p.readString();
		subtitle = p.readString();
		positiveIntent = (PendingIntent) p.readParcelable(null);
		positiveLabel = p.readString();
		negativeIntent = (PendingIntent) p.readParcelable(null);
		negativeLabel = p.readString();
		neutralIntent = (PendingIntent) p.readParcelable(null);
		cancelable = (p.readInt() == 1);
		dismissIntent = (PendingIntent) p.readParcelable(null);
		customView = (RemoteViews) p.readParcelable(null);
		positiveMessage =  (Message) p.readParcelable(null);
		negativeMessage = (Message) p.readParcelable(null);
		neutralMessage = (Message) p.readParcelable(null);
		cancelMessage = (Message) p.readParcelable(null);
	}

	/**
	 * The byte argument is ignored; this public signature exists only so code outside the class
	 * can reach the private Parcel reader.
	 */
	public AlertDialogBuilder(Parcel p, byte b) {
		this(p);
	}
}
