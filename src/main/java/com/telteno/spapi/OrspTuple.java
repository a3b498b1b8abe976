/*
 * A Parcelable pair of key and value byte arrays with a lookup count and flags. Fields are read
 * back in the same order they are written.
 */
package com.telteno.spapi;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.TupleCreator;

public class OrspTuple implements Parcelable {
   public static final Creator<OrspTuple> CREATOR = new TupleCreator();
   private int lookupCount;
   private int flags;
   private byte[] keyData;
   private byte[] valueData;

   public OrspTuple(Parcel parcel, byte unused) {
      this(parcel);
   }

   public OrspTuple() {
   }

   private OrspTuple(Parcel parcel) {
      this.lookupCount = parcel.readInt();
      this.flags = parcel.readInt();
      // createByteArray pairs with writeByteArray, so a null array written on one side comes back
      // as null.
      this.keyData = parcel.createByteArray();
      this.valueData = parcel.createByteArray();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int parcelFlags) {
      parcel.writeInt(this.lookupCount);
      parcel.writeInt(this.flags);
      parcel.writeByteArray(this.keyData);
      parcel.writeByteArray(this.valueData);
   }
}
