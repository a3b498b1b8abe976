/*
 * A Parcelable record of a named category with a value and min/max bounds. The parcel constructor
 * reads name, value, min and max in exactly the order writeToParcel writes them.
 */
package com.telteno.spapi;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.OrspNrsCategoryCreator;

public class OrspNrsCategory implements Parcelable {
   public static final Creator<OrspNrsCategory> CREATOR = new OrspNrsCategoryCreator();
   public int max;
   public int min;
   public String name;
   public int value;

   /**
    * The byte argument is ignored; this public overload only forwards to the private parcel
    * constructor.
    */
   public OrspNrsCategory(Parcel parcel, byte unused) {
      this(parcel);
   }

   public OrspNrsCategory() {
   }

   private OrspNrsCategory(Parcel parcel) {
      this.name = parcel.readString();
      this.value = parcel.readInt();
      this.min = parcel.readInt();
      this.max = parcel.readInt();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.name);
      parcel.writeInt(this.value);
      parcel.writeInt(this.min);
      parcel.writeInt(this.max);
   }
}
