/*
 * A Parcelable wrapper around a scanner module name, written and read as a single string.
 */
package com.telteno.ufo;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ScannerModuleInfoCreator;

public class ScannerModuleInfo implements Parcelable {
   public static final Creator<ScannerModuleInfo> CREATOR = new ScannerModuleInfoCreator();
   public String moduleName;

   public ScannerModuleInfo(Parcel parcel, byte unused) {
      this(parcel);
   }

   private ScannerModuleInfo(Parcel parcel) {
      this.moduleName = parcel.readString();
   }

   /**
    * Leaves moduleName null; it can be set later through the public field.
    */
   protected ScannerModuleInfo() {
   }

   public ScannerModuleInfo(String moduleName) {
      this.moduleName = moduleName;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.moduleName);
   }
}
