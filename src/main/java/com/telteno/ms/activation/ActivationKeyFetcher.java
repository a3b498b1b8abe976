/*
 * Looks for an activation key in file names. It lists the top level of each volume from
 * MountPoint.getVolumes, the external storage root and the public Downloads folder, keeping files
 * whose whole name matches the given regular expression, ignoring case. The hits are sorted newest
 * first, and the first capture group of each match is offered to AndroidVersion until one is
 * accepted as a key.
 */
package com.telteno.ms.activation;

import android.os.Environment;

import app.core.AndroidVersion;
import app.core.MountPoint;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationKeyFetcher {
	
	
	/**
	 * Precondition: pattern is not null and has at least one capturing group; an empty pattern
	 * returns null without searching. Example: with the pattern act-(.+)\.txt, a file named
	 * act-ABC.txt yields the candidate ABC.
	 */
	public static String findActivationKey(final String pattern) {
		
		if (!pattern.isEmpty()) {
		
			final List<File> matchFiles = new ArrayList<File>();
			final Pattern pr = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Iterable<MountPoint> volumes = MountPoint.getVolumes(MobileSecurityApplication.getInstance());
			for(MountPoint volume : volumes) {
				
				File[] files = volume.path.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String filename) {
						Matcher m = pr.matcher(filename);
						boolean matches = m.matches();
						return matches;
					}
				});
				// listFiles returns null for a folder that is missing or cannot be read, which
				// counts as no matches.
				matchFiles.addAll(files != null ? Arrays.asList(files) : new LinkedList<File>());
			}
			
			String extState = Environment.getExternalStorageState();
			if (extState.equals(Environment.MEDIA_MOUNTED) || extState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				
				File file = Environment.getExternalStorageDirectory();
				File[] files = file.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String filename) {
						Matcher m = pr.matcher(filename);
						boolean matches = m.matches();
						return matches;
					}
				});
				matchFiles.addAll(files != null ? Arrays.asList(files) : new LinkedList<File>());
				
			}
			

			File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (downloadDir != null && downloadDir.exists()) {
				
				File[] files = downloadDir.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String filename) {
						Matcher m = pr.matcher(filename);
						boolean matches = m.matches();
						return matches;
					}
				});
				matchFiles.addAll(files != null ? Arrays.asList(files) : new LinkedList<File>());
				
			}
			
			// Newest files first
			Collections.sort(matchFiles,  new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {

					long lm1 = o1.lastModified();
					long lm2 = o2.lastModified();
					
				    // The arguments are swapped to sort by descending modification time, so a file
				    // whose time reads as 0 sorts last.
				    return Long.valueOf(lm2).compareTo(lm1);
				}
			});
			
			
			for(File file : matchFiles) {
				
				String name = file.getName();
				Matcher m = pr.matcher(name);
				// A capture that AndroidVersion rejects is skipped, and the search moves on to the
				// next match and then the next file; null means no file gave a valid key.
				while (m.find()) {
	            	
					String key = m.group(1);
					if (AndroidVersion.isActivationKey(key)) {
						return AndroidVersion.toActivationKey(key);
					}
	            }
			}
		
		}
		
		return null;
	}

}
