/*
 * A Parcelable record for a domain with a lookup count, key blobs, ttl, flags, an action and
 * categories. Reading mirrors writing field by field, so both sides must change together.
 */
package com.telteno.spapi;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.NrsTupleCreator;

public class OrspNrsTuple implements Parcelable {
   public static final Creator<OrspNrsTuple> CREATOR = new NrsTupleCreator();
   public int action;
   public OrspNrsCategory[] cats;
   public String domain;
   public int flags;
   public byte[][] keys;
   public int lookups;
   public int ttl;

   public OrspNrsTuple(Parcel parcel, byte unused) {
      this(parcel);
   }

   public OrspNrsTuple() {
   }

   private OrspNrsTuple(Parcel parcel) {
      this.lookups = parcel.readInt();
      // Keys are prefixed by their count. For example, a count of 2 is followed by two byte
      // arrays, each read back with createByteArray.
      int keyCount = parcel.readInt();
      this.keys = new byte[keyCount][];

      for(int i = 0; i < keyCount; ++i) {
         this.keys[i] = parcel.createByteArray();
      }

      this.ttl = parcel.readInt();
      this.flags = parcel.readInt();
      this.action = parcel.readInt();
      this.cats = parcel.createTypedArray(OrspNrsCategory.CREATOR);
      this.domain = parcel.readString();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int parcelFlags) {
      parcel.writeInt(this.lookups);
      // keys must be non-null here. An empty array writes a count of 0 and no blobs.
      parcel.writeInt(this.keys.length);

      for(int i = 0; i < this.keys.length; ++i) {
         parcel.writeByteArray(this.keys[i]);
      }

      parcel.writeInt(this.ttl);
      parcel.writeInt(this.flags);
      parcel.writeInt(this.action);
      // Categories are read back through OrspNrsCategory.CREATOR, so each element must round-trip
      // through that class's own parcel format.
      parcel.writeTypedArray(this.cats, 0);
      parcel.writeString(this.domain);
   }
}
