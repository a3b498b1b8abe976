package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes an object as a length-prefixed block of numbered fields. The object starts with
 * the header 0xFFFF4F45 and its byte length. Each field starts with (size << 16) | id, or with
 * 0xFFFF0000 | id followed by an int size; fields of variable length use the second form. A null
 * value is not written, so the reader keeps its default.
 */
public final class ParcelFields {
    private static final int OBJECT_HEADER = 0x4F45;
    private static final int LONG_FORM = 0xFFFF0000;

    private ParcelFields() {
    }

    /** Size of the field whose header was just read; moves past the size word of the long form. */
    public static int readSize(Parcel in, int header) {
        if ((header & LONG_FORM) != LONG_FORM) {
            return (header >> 16) & 0xFFFF;
        }
        return in.readInt();
    }

    /** Reads the object header and returns the position where the object's fields end. */
    public static int readHeader(Parcel in) {
        int header = in.readInt();
        int size = readSize(in, header);
        int start = in.dataPosition();
        if ((header & 0xFFFF) != OBJECT_HEADER) {
            throw new ParcelOverreadException("Expected object header. Got 0x" + Integer.toHexString(header), in);
        }
        int end = start + size;
        if (end < start || end > in.dataSize()) {
            throw new ParcelOverreadException("Size read is invalid start=" + start + " end=" + end, in);
        }
        return end;
    }

    public static void ensureFieldSize(Parcel in, int header, int size) {
        int actual = readSize(in, header);
        if (actual != size) {
            throw new ParcelOverreadException("Expected size " + size + " got " + actual + " (0x" + Integer.toHexString(actual) + ")", in);
        }
    }

    public static void ensureSize(Parcel in, int header, int size) {
        ensureFieldSize(in, header, size);
    }

    public static void skipUnknownField(Parcel in, int header) {
        int size = readSize(in, header);
        in.setDataPosition(in.dataPosition() + size);
    }

    public static String readString(Parcel in, int header) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = in.readString();
        in.setDataPosition(start + size);
        return value;
    }

    public static Bundle readBundle(Parcel in, int header) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        Bundle value = in.readBundle();
        in.setDataPosition(start + size);
        return value;
    }

    public static ArrayList<String> readStringList(Parcel in, int header) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<String> value = in.createStringArrayList();
        in.setDataPosition(start + size);
        return value;
    }

    public static <T extends Parcelable> T readParcelable(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(in);
        in.setDataPosition(start + size);
        return value;
    }

    public static <T> T[] readTypedArray(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        T[] value = in.createTypedArray(creator);
        in.setDataPosition(start + size);
        return value;
    }

    public static IBinder readBinder(Parcel in, int header) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        IBinder value = in.readStrongBinder();
        in.setDataPosition(start + size);
        return value;
    }

    public static void writeFieldHeader(Parcel out, int id, int size) {
        if (size >= 0xFFFF) {
            out.writeInt(LONG_FORM | id);
            out.writeInt(size);
        } else {
            out.writeInt((size << 16) | id);
        }
    }

    /** Starts a field of variable length; returns where its bytes begin. */
    private static int beginField(Parcel out, int id) {
        out.writeInt(LONG_FORM | id);
        out.writeInt(0);
        return out.dataPosition();
    }

    /** Writes the length of the field begun at start into its size word. */
    private static void endField(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    public static void writeField(Parcel out, int id, String value) {
        if (value != null) {
            int start = beginField(out, id);
            out.writeString(value);
            endField(out, start);
        }
    }

    public static void writeString(Parcel out, int id, String value) {
        writeField(out, id, value);
    }

    public static void writeField(Parcel out, int id, Bundle value) {
        if (value != null) {
            int start = beginField(out, id);
            out.writeBundle(value);
            endField(out, start);
        }
    }

    public static void writeField(Parcel out, int id, List<String> value) {
        if (value != null) {
            int start = beginField(out, id);
            out.writeStringList(value);
            endField(out, start);
        }
    }

    public static void writeField(Parcel out, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = beginField(out, id);
            value.writeToParcel(out, flags);
            endField(out, start);
        }
    }

    public static void writeParcelable(Parcel out, int id, Parcelable value, int flags) {
        writeField(out, id, value, flags);
    }

    public static <T extends Parcelable> void writeTypedArray(Parcel out, int id, T[] value, int flags) {
        if (value != null) {
            int start = beginField(out, id);
            out.writeTypedArray(value, flags);
            endField(out, start);
        }
    }

    public static void writeBinder(Parcel out, int id, IBinder value) {
        if (value != null) {
            int start = beginField(out, id);
            out.writeStrongBinder(value);
            endField(out, start);
        }
    }
}
