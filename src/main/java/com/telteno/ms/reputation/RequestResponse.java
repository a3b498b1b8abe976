/*
 * Carries the result of a URL check across Binder: the action, the status, the URL and the detail
 * text.
 */
package com.telteno.ms.reputation;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestResponse implements Parcelable {
   public int result;
   public int status;
   public String url;
   public String info;
   /**
    * IRequestCallback.Stub uses this to rebuild the response from an incoming Parcel.
    */
   public static final Creator<RequestResponse> CREATOR = new Creator<RequestResponse>() {
      @Override
      public final RequestResponse createFromParcel(Parcel in) {
         return new RequestResponse(in);
      }

      @Override
      public final RequestResponse[] newArray(int size) {
         return new RequestResponse[size];
      }
   };

   RequestResponse(int result, int status, String url, String info) {
      this.result = result;
      this.status = status;
      this.url = url;
      this.info = info;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // The write order here must match the reading constructor below, or values land in the wrong
      // fields.
      parcel.writeInt(this.result);
      parcel.writeInt(this.status);
      parcel.writeString(this.url);
      parcel.writeString(this.info);
   }

   private RequestResponse(Parcel in) {
      this.result = in.readInt();
      this.status = in.readInt();
      this.url = in.readString();
      this.info = in.readString();
   }
}
