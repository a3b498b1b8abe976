/*
 * Carries one bookmark entry (id, url, title and parent id) as a Parcelable. The Parcel
 * constructor reads long, string, string, long in exactly the order writeToParcel writes them, so
 * both must change together.
 */
package com.mimeren.browser.addons;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.BookmarkTreeNodeCreator;

public class BookmarkTreeNode implements Parcelable {

	private long    id;
	
	private String url;
	
	private String title;
	
	private long parentId;
	
	public static final Parcelable.Creator<BookmarkTreeNode> CREATOR = new BookmarkTreeNodeCreator();
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(url);
		dest.writeString(title);
		dest.writeLong(parentId);
	}
	
	public BookmarkTreeNode(){	
		
	}
	
	public BookmarkTreeNode(Parcel p){
		id = p.readLong();
		url = p.readString();
		title = p.readString();
		parentId = p.readLong();
	}
	
}
