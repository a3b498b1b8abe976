package app.core;

import android.database.Cursor;

import com.telteno.ufo.Infection;

import java.util.ArrayList;

/**
 * Storage for scan tasks and detection records. listAll returns the live infections' row ids as
 * strings; queryByIds takes the paths and package names to leave out.
 */
public abstract interface InfectionStore
{
	public abstract void saveItem(Mode item);

	public abstract ArrayList listAll();

	public abstract void insertEntry(String type, String scanType,
			String threatName, long detectedAt, boolean active,
			boolean alarming, boolean quarantined, boolean resolved);

	public abstract void removeById(long id);

	public abstract int updateByName(String name);

	public abstract void clearAll();

	public abstract boolean deleteById(long id);

	public abstract Cursor queryByName(String name);

	public abstract int updateEnabled(long id, boolean enabled);

	public abstract long insertInfection(Infection item, long detectedAt);

	public abstract long insertRecord(int category, String type,
			boolean active, boolean resolved);

	public abstract void saveRecord(Condition item);

	public abstract int deleteByName(String name);

	public abstract void updateStatus(String scanType, int status);

	public abstract Cursor queryByIds(ArrayList<String> ids);

	public abstract int countFor(String scanType);
}
