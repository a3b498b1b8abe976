package com.telteno.activitymonitor;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.TaskInfoCreator;

public class TaskInfo implements Parcelable {

    /**
     * The intent used to start the given task.
     */
    public Intent baseIntent = null;

    /**
     * The first activity that started the task.
     */
    public ComponentName baseActivity = null;

    /**
     * The top activity in the task.
     */
    public ComponentName topActivity = null;

    /**
     * The number of running activities in the task.
     */
    public int runningActivityCount = 0;

    /**
     * The id of the task
     */
    public int id = -1;

    /**
     * Extra task behavior flags.
     */
    public int behavior = 0;

    public static final Parcelable.Creator<TaskInfo> CREATOR
            = new TaskInfoCreator();

    /**
     * The byte parameter is unused; it only lets the creator reach the private Parcel constructor.
     */
    public TaskInfo(Parcel in, byte b) {
        this(in);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Null fields are written as null parcelables and read back as null, so the null defaults
        // survive a round trip.
        out.writeParcelable(baseIntent, 0);
        out.writeParcelable(baseActivity, 0);
        out.writeParcelable(topActivity, 0);
        out.writeInt(runningActivityCount);
        out.writeInt(id);
        out.writeInt(behavior);
    }

    public TaskInfo() {
        // Do nothing
    }

    /**
     * Reading with a null class loader works because Intent and ComponentName are platform types.
     */
    private TaskInfo(Parcel in) {
        baseIntent = (Intent) in.readParcelable(null);
        baseActivity = (ComponentName) in.readParcelable(null);
        topActivity = (ComponentName) in.readParcelable(null);
        runningActivityCount = in.readInt();
        id = in.readInt();
        behavior = in.readInt();
    }

    /**
     * Null activities print as "null" instead of throwing.
     */
    public String toString() {
        return "TaskInfo [top: " + ((topActivity != null) ? topActivity.toString() : "null") + 
                " base: " + ((baseActivity != null) ? baseActivity.toString() : "null") + " id: "
                + id + " behavior: " + behavior + " runningAct: " + runningActivityCount
                + "]";
    }
}
