/*
 * Storage event listener that waits for one volume path to reach a target state: on a match it
 * sets stateReceived and wakes every thread waiting on this object's monitor.
 */
package app.core;

import android.os.storage.StorageEventListener;

import java.io.File;

public final class StorageMountListener extends StorageEventListener
{
   private final File path;
   private final String targetState;
   /**
    * Written under the object's monitor; waiters should check it while synchronized on this
    * listener so a notification that comes before their wait is not lost.
    */
   boolean stateReceived;

   public StorageMountListener(File file, String state)
   {
      stateReceived = false;
      path = file;
      targetState = state;
   }

   public final void onStorageStateChanged(String volumePath, String oldState, String newState)
   {
      if (!path.toString().equals(volumePath) || !targetState.equals(newState))
      {
         return;
      }
      synchronized (this)
      {
         stateReceived = true;
         notifyAll();
      }
   }
}
