/*
 * A Parcelable record of a detected threat: threat name, package, details, severity, last-seen
 * time and an active flag. Every constructor first sets lastSeenMillis to -1 and active to false.
 * The parcel constructor and the three-argument constructor then overwrite some of those values.
 */
package com.telteno.ufo;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.InfectionCreator;

public class Infection implements Parcelable {
   public static final Creator<Infection> CREATOR = new InfectionCreator();
   public boolean active;
   public String details;
   public long lastSeenMillis;
   public final String packageName;
   public int severity;
   public final String threatName;

   public Infection(Parcel parcel, byte unused) {
      this(parcel);
   }

   /**
    * threatName and packageName are final, so this no-argument form leaves them null for good.
    */
   public Infection() {
      this.lastSeenMillis = -1L;
      this.active = false;
      this.threatName = null;
      this.packageName = null;
   }

   private Infection(Parcel parcel) {
      this.lastSeenMillis = -1L;
      this.active = false;
      this.threatName = parcel.readString();
      this.packageName = parcel.readString();
      this.details = parcel.readString();
      this.severity = parcel.readInt();
      this.lastSeenMillis = parcel.readLong();
      boolean isActive;
      // The active flag travels as an int: exactly 1 means true, and any other value means false.
      if(parcel.readInt() == 1) {
         isActive = true;
      } else {
         isActive = false;
      }

      this.active = isActive;
   }

   public Infection(String threatName, String packageName, boolean active) {
      this.lastSeenMillis = -1L;
      this.active = false;
      this.threatName = threatName;
      this.packageName = packageName;
      this.active = active;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.threatName);
      parcel.writeString(this.packageName);
      parcel.writeString(this.details);
      parcel.writeInt(this.severity);
      parcel.writeLong(this.lastSeenMillis);
      // The flags parameter is reused to hold the 0/1 encoding of active; its incoming value is
      // never written.
      if(this.active) {
         flags = 1;
      } else {
         flags = 0;
      }

      parcel.writeInt(flags);
   }
}
