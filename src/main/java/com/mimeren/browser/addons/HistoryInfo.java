/*
 * Carries one history record (id, url, title, visit time and visit count) as a Parcelable. Fields
 * are read back as long, string, string, long, int in the order they are written, and a default
 * instance holds zeros and nulls.
 */
package com.mimeren.browser.addons;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.HistoryInfoCreator;

public class HistoryInfo implements Parcelable {

	private long id;
	
	private String  url;
	
	private String title;
	
	private long  visitTime;

	private int visitCount;
	
	public static final Parcelable.Creator<HistoryInfo> CREATOR = new HistoryInfoCreator();
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(url);
		dest.writeString(title);
		dest.writeLong(visitTime);
		dest.writeInt(visitCount);
	}
	
	public HistoryInfo() {
		
	}
	
	public HistoryInfo(Parcel p){
		id = p.readLong();
		url = p.readString();		
		title = p.readString();
		visitTime = p.readLong();
		visitCount = p.readInt();
	}
}
