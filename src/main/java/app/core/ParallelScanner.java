package app.core;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Scans the device's volumes in parallel: one thread is started per top-level
 * mount point, then all of them are waited for before returning.
 */
public final class ParallelScanner {
	
	private ViewGroup container;

	public ParallelScanner(AdView container) {
		super();
		this.container = container;
	}

	public ParallelScanner() {
	}

	public static boolean runScan(Context context) {
		return scanPackages(context);
	}
	
	/**
	 * Returns false for a null context or when interrupted while waiting. Otherwise it returns true once every worker thread
	 * has been joined, and also when there are no volumes.
	 */
	private static boolean scanPackages(Context context) {
		int i;

		if (context == null)
			return false;

		// get the list of base volumes, and handle the corner case of no volumes
		List vols = MountPoint.getVolumes(context);
		i = vols.size();
		if (i == 0)
			return true;
		
		// copy the list of volumes and sort it
		vols = new ArrayList(vols);
		// The sorted order matters. A volume can only be absorbed by a mount point kept before it,
		// so this order decides which volumes become roots.
		Collections.sort(vols);
		
		List mps = new ArrayList();
		// keep a volume only if none of the mount points kept so far takes it as a child
		Iterator i3 = vols.iterator();
		do {
			if (!i3.hasNext())
				break;
			MountPoint object = (MountPoint)i3.next();
			boolean b = false;
			Iterator i2 = mps.iterator();
			while(i2.hasNext()) {				
				if (((MountPoint)i2.next()).addChild(object)) {
					b = true;
					break;
				}
			}
			if (!b) {
			    mps.add(object);
			}
		} while (true);
		
		// start a thread for each kept mount point;
		// the threads are kept in order to later wait for each of them
		ArrayList workerThreadsVector = new ArrayList();
		Iterator i2 = mps.iterator();
		while(i2.hasNext()) {
			MountPoint mp = (MountPoint)i2.next();
			// Every root's thread is started before any is joined, so the scans run concurrently.
			Thread thread = new Thread(new VolumeScanTask(mp));
			thread.start();
			
			workerThreadsVector.add(thread);
		}
		
		// now, wait for each thread to finish and return
		Iterator i4 = workerThreadsVector.iterator();
		while(i4.hasNext()) {
			try {
				Thread thread = ((Thread)i4.next());
				// An interrupted join keeps the interrupt status and reports that the scan did not finish.
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}
}
