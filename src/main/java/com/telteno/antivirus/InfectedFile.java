/*
 * Parcelable record of a file flagged by the antivirus scan, with a severity derived from its
 * category and quarantine flag. Severity is never written to the parcel; both constructors
 * recompute it, so it stays consistent after a round trip through writeToParcel and the private
 * Parcel constructor. compareTo sorts by severity first, then by name or path.
 */
package com.telteno.antivirus;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.InfectedFileCreator;

public class InfectedFile implements Parcelable, Comparable {
    public final static Parcelable.Creator<InfectedFile> CREATOR = new InfectedFileCreator();

    public static final class Severity {
        public static final int LOW = 1;
        public static final int MEDIUM = 2;
        public static final int HIGH = 3;
        public static final int CRITICAL = 4;

        protected Severity() {
        }
    }

    public final String path;
    public final String hash;
    public final String name;
    public final int category;
    public final boolean quarantined;
    public String threatName;
    private final int severity;

    /**
     * Public entry that forwards to the private Parcel constructor; the byte argument is ignored.
     */
    public InfectedFile(Parcel in, byte unused) {
        this(in);
    }

    /**
     * Ascending by severity, so LOW sorts before CRITICAL; the minus-one offsets cancel out. Equal
     * severity implies equal quarantine state, so ties compare names for quarantined files and
     * paths otherwise, e.g. two MEDIUM files order by path.
     */
    @Override
    public int compareTo(Object another) {
        InfectedFile other = (InfectedFile) another;
        int thisSeverity = severity - 1;
        int anotherFileSeverity = other.severity - 1;
        if (thisSeverity != anotherFileSeverity) {
            return Integer.signum(thisSeverity - anotherFileSeverity);
        }
        return quarantined ? name.compareTo(other.name) : path.compareTo(other.path);
    }

    /**
     * The int flag means quarantined only when it equals 1.
     */
    public InfectedFile(String path, String name, String hash, int category, int quarantined) {
        this.path = path;
        this.name = name;
        this.quarantined = quarantined == 1;
        this.hash = hash;
        this.category = category;
        severity = computeSeverity();
    }

    private InfectedFile(Parcel in) {
        this.category = in.readInt();
        this.path = in.readString();
        this.name = in.readString();
        this.hash = in.readString();
        this.quarantined = in.readInt() == 1;
        this.severity = computeSeverity();
    }

    /**
     * Category 2 gives MEDIUM, or HIGH when quarantined; any other category gives LOW, or CRITICAL
     * when quarantined, e.g. category 1 quarantined yields 4.
     */
    private int computeSeverity() {
        if (quarantined) {
            if (category == 2) {
                return Severity.HIGH;
            } else {
                return Severity.CRITICAL;
            }
        }
        if (category == 2) {
            return Severity.MEDIUM;
        }
        return Severity.LOW;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the private Parcel constructor: category, path, name, hash,
     * quarantine flag; threatName is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(hash);
        dest.writeInt(quarantined ? 1 : 0);
    }
}
