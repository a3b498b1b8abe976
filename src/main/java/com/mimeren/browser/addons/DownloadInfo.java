/*
 * Describes one download as a Parcelable: the source url, file name and path, MIME type, request
 * cookies, user agent and referrer, plus status, progress and reason codes. writeToParcel and the
 * Parcel constructor walk all thirteen fields (one long, three ints, nine strings) in the same
 * order, so any new field must go into both at the same position.
 */
package com.mimeren.browser.addons;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.DownloadInfoCreator;

public class DownloadInfo implements Parcelable {

	private long id;
	
	private String url;
	
	private String fileName;
	
	private String mimeType;
	
	private String filePath;
	
	private int status;
	
	private int progress;
	
	private String cookies;
	
	private String userAgent;
	
	private String referrer;
	
	private int reason;
	
	private String description;
	
	private String destination;
	
	
	
	public static final Parcelable.Creator<DownloadInfo> CREATOR = new DownloadInfoCreator();
	
	public DownloadInfo() {
		// A fresh instance starts with status 1 rather than 0, while a Parcel-built one takes
		// whatever status was written.
		status = 1;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(url);
		dest.writeString(fileName);
		dest.writeString(mimeType);
		dest.writeString(filePath);
		dest.writeInt(status);
		dest.writeInt(progress);
		dest.writeString(cookies);
		dest.writeString(userAgent);
		dest.writeString(referrer);
		dest.writeInt(reason);
		dest.writeString(description);
		dest.writeString(destination);
	}
	
	public DownloadInfo(Parcel p){
		id = p.readLong();
		url = p.readString();
		fileName = p.readString();
		mimeType = p.readString();
		filePath = p.readString();
		status = p.readInt();
		progress = p.readInt();
		cookies = p.readString();
		userAgent = p.readString();
		referrer = p.readString();
		reason = p.readInt();
		description = p.readString();
		destination = p.readString();
	}
}
