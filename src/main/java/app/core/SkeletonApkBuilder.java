/*
 * Streams a filtered copy of a skeleton zip archive through a pipe. The constructor parses a JSON
 * filter, opens the archive, keeps the entries the filter selects and starts this thread; run then
 * writes those entries, followed by any added files, as a new zip into pipeOut, which a consumer
 * reads from pipeIn. Entries with a preview size keep only their first bytes and are padded with
 * zeros back to their original size. A setup failure sets status, closes what was opened and
 * throws OperationException; a write failure in run sets status to IO.
 */
package app.core;

import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SkeletonApkBuilder extends Thread {
	/**
	 * Exact entry names, mapped to their options.
	 */
	private HashMap fileFilters;
	/**
	 * Lower-cased directory prefixes, mapped to their options.
	 */
	private HashMap dirFilters;
	/**
	 * Entry names mapped to decoded bytes, written after all copied entries.
	 */
	private HashMap addedFiles;
	/**
	 * Filled in the constructor and read by run.
	 */
	private Vector<EntryRecord> entriesToCopy;
	private Vector<ZipEntry> writtenEntries;
	private ZipOutputStream zipOut;
	private PipedOutputStream pipeOut;
	public PipedInputStream pipeIn;
	private ZipFile skeletonZip;
	/**
	 * Stays NONE unless setup failed, in which case the constructor throws, or run hits an
	 * IOException.
	 */
	public Status status;

	public enum Status {
		NONE(0), FILE_NOT_FOUND(-5001), ZIPFILE(-5002), IO(-5003), FILTER(-5004), EMPTY_SKELETON(-5005);
		
		private int code;
		
		Status(int val) {
			this.code = val;
		}
	}

	final class FilterOptions {
		private SkeletonApkBuilder owner = SkeletonApkBuilder.this;
		/**
		 * 0 copies the whole entry; a positive value keeps that many leading bytes and zero-fills
		 * the rest.
		 */
		public int preview = 0;

		public FilterOptions(int preview) {
			this.preview = preview;
		}
	}

	final class EntryRecord {
		private SkeletonApkBuilder owner;
		final ZipEntry entry;
		final FilterOptions filter;

		EntryRecord(FilterOptions rule, ZipEntry entry, byte marker) {
			this(rule, entry);
		}

		private EntryRecord(FilterOptions rule, ZipEntry entry) {
			this.owner = SkeletonApkBuilder.this;
			this.filter = rule;
			this.entry = entry;
		}
	}

	public SkeletonApkBuilder(File skeletonFile, String filter) throws OperationException {
		this.writtenEntries = new Vector<>();
		this.entriesToCopy = new Vector<>();
		this.fileFilters = new HashMap();
		this.dirFilters = new HashMap();
		this.addedFiles = new HashMap();

		this.setName("SkeletonApkWorker/" + getName());
		this.status = Status.NONE;
		try {
			this.pipeOut = new PipedOutputStream();
			// With a 128000-byte pipe buffer, the writer thread blocks whenever it gets that far
			// ahead of the reader of pipeIn.
			this.pipeIn = new PipedInputStream(this.pipeOut, 128000);
			parseConfig(filter);
			this.skeletonZip = new ZipFile(skeletonFile);
			Enumeration<?> entries = this.skeletonZip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				EntryRecord record = filterEntry(entry);
				if (record != null) {
					this.entriesToCopy.add(record);
				}
			}
		} catch (FileNotFoundException e) {
			this.status = Status.FILE_NOT_FOUND;
		} catch (ZipException e2) {
			this.status = Status.ZIPFILE;
		} catch (IOException e3) {
			this.status = Status.IO;
		} catch (JSONException e4) {
			this.status = Status.FILTER;
		}
		// An archive from which the filter selects no entries counts as EMPTY_SKELETON.
		if (this.status == Status.NONE && this.entriesToCopy.size() == 0) {
			this.status = Status.EMPTY_SKELETON;
		}
		// Closes whatever was opened before throwing, because run, which would otherwise close it,
		// is never started.
		if (this.status != Status.NONE) {
			if (this.zipOut != null) {
				try {
					this.zipOut.close();
				} catch (IOException e5) {
				}
			}
			if (this.pipeOut != null) {
				try {
					this.pipeOut.close();
				} catch (IOException e6) {
				}
			}
			if (this.skeletonZip != null) {
				try {
					this.skeletonZip.close();
				} catch (IOException e7) {
				}
			}
			throw new OperationException(this.status, "SkeletonAPK init failed");
		}
		start();
	}

	/**
	 * Writes count zero bytes in chunks of at most 64000 and returns the number written; a zero or
	 * negative count writes nothing, as when an entry's size is unknown (-1).
	 */
	private long writePadding(long dummyByteCount) throws IOException {
		long written = 0;
		byte[] buffer = new byte[64000];
		while (written < dummyByteCount) {
			int toWrite = (int) Math.min(dummyByteCount - written, 64000);
			this.zipOut.write(buffer, 0, toWrite);
			written += toWrite;
		}
		return written;
	}

	/**
	 * Expects an object whose "APK" member can hold an "include" array of objects with "file" or
	 * "dir" and an optional "preview", and an "add" array of objects with "file" and optional
	 * Base64 "content". Directory keys are lower-cased and file keys are kept as given. If no
	 * include filter is found it throws, which the constructor reports as FILTER.
	 */
	private void parseConfig(String config) throws JSONException {
		String filespec;
		JSONObject json = new JSONObject(config);
		if (json.has("APK")) {
			JSONObject filter = json.getJSONObject("APK");
			if (filter.has("include")) {
				JSONArray include = filter.getJSONArray("include");
				for (int i = 0; i < include.length(); i++) {
					JSONObject element = include.getJSONObject(i);
					if (element.has("file")) {
						filespec = element.getString("file");
						int preview = element.optInt("preview", 0);
						this.fileFilters.put(filespec, new FilterOptions(preview));
					} else if (element.has("dir")) {
						filespec = element.getString("dir");
						int preview2 = element.optInt("preview", 0);
						this.dirFilters.put(filespec.toLowerCase(), new FilterOptions(preview2));
					}
				}
			}
			if (filter.has("add")) {
				JSONArray add = filter.getJSONArray("add");
				for (int i2 = 0; i2 < add.length(); i2++) {
					JSONObject addition = add.getJSONObject(i2);
					if (addition.has("file")) {
						String resourceName = addition.getString("file");
						// Content is decoded as Base64 with default flags, and a fixed built-in
						// default is used when it is absent; a later addition with the same name
						// replaces an earlier one.
						byte[] resourceByteContent = Base64.decode(addition.optString("content", "ZWNmNDBiMTRhNDI4MDY5NzkyZWE2ZWQ5NTViYjM2MjhjMWM2YWUyYg=="), 0);
						this.addedFiles.put(resourceName, resourceByteContent);
					}
				}
			}
		}
		if (this.dirFilters.size() == 0 && this.fileFilters.size() == 0) {
			throw new JSONException("badly formed skeleton apk filter");
		}
	}

	/**
	 * An exact file match wins over directory filters. Directory matching is a case-insensitive
	 * prefix test, and when several prefixes match, the first one the map yields is used. Returns
	 * null for entries that are dropped.
	 */
	private EntryRecord filterEntry(ZipEntry entry) {
		FilterOptions rule;
		String name = entry.getName();
		if (this.fileFilters.containsKey(entry.getName())) {
			rule = (FilterOptions) this.fileFilters.get(name);
			return new EntryRecord(rule, entry, (byte) 0);
		}
		Iterator iter = this.dirFilters.keySet().iterator();
		while (iter.hasNext()) {
			String dir = (String) iter.next();
			if (name.toLowerCase().startsWith(dir)) {
				rule = (FilterOptions) this.dirFilters.get(dir);
				return new EntryRecord(rule, entry, (byte) 0);
			}
		}
		return null;
	}

	@Override // java.lang.Thread, java.lang.Runnable
	public final void run() {
		try {
			byte[] buffer = new byte[64000];
			// fixed timestamp for every written entry
			GregorianCalendar entryTime = new GregorianCalendar(2000, 1, 1, 1, 1, 1);
			this.zipOut = new ZipOutputStream(this.pipeOut);
			for (EntryRecord record : this.entriesToCopy) {
				ZipEntry source = record.entry;
				// Only the name is carried over; ZipOutputStream works out size, CRC and
				// compression for the new entry.
				ZipEntry target = new ZipEntry(source.getName());
				target.setTime(entryTime.getTimeInMillis());
				this.zipOut.putNextEntry(target);
				InputStream in = this.skeletonZip.getInputStream(source);
				int preview = record.filter.preview;
				boolean previewDone = false;
				int copied = 0;
				int read;
				// Example: a preview of 100 with a 1000-byte entry writes 100 bytes, then 900
				// zeros, and stops. If the preview is never reached, the loop runs to end of
				// stream and the whole entry is copied.
				while ((read = in.read(buffer)) >= 0 && !previewDone) {
					int toWrite = read;
					if (preview > 0) {
						toWrite = Math.min(read, preview - copied);
					}
					this.zipOut.write(buffer, 0, toWrite);
					copied += toWrite;
					if (preview > 0 && copied >= preview) {
						// only a preview is copied, the rest of the entry is filled with zeros
						previewDone = true;
						writePadding(source.getSize() - copied);
					}
				}
				this.zipOut.closeEntry();
				this.writtenEntries.add(target);
			}
			// Added files come after all copied entries and get the same fixed timestamp.
			for (String resourceName : (Set<String>) this.addedFiles.keySet()) {
				ZipEntry entry = new ZipEntry(resourceName);
				entry.setTime(entryTime.getTimeInMillis());
				this.zipOut.putNextEntry(entry);
				byte[] content = (byte[]) this.addedFiles.get(resourceName);
				this.zipOut.write(content, 0, content.length);
				this.zipOut.closeEntry();
				this.writtenEntries.add(entry);
			}
			this.zipOut.finish();
		} catch (IOException e) {
			this.status = Status.IO;
		} finally {
			if (this.zipOut != null) {
				try {
					this.zipOut.close();
				} catch (IOException e) {
				}
			}
			// Closing pipeOut ends the stream for the reader of pipeIn, whether the write
			// succeeded or failed.
			if (this.pipeOut != null) {
				try {
					this.pipeOut.close();
				} catch (IOException e) {
				}
			}
			if (this.skeletonZip != null) {
				try {
					this.skeletonZip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
