package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.activitymonitor.TaskInfo;

/**
 * Rebuilds a TaskInfo sent across the activity-monitor binder.
 */
public final class TaskInfoCreator implements Parcelable.Creator<TaskInfo> {

    @Override
    public TaskInfo createFromParcel(Parcel in) {
        return new TaskInfo(in, (byte) 0);
    }

    @Override
    public TaskInfo[] newArray(int size) {
        return new TaskInfo[size];
    }
}
