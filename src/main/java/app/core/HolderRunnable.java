/*
 * When run, resets the layer type of a task holder's target view to 0, with no paint.
 */
package app.core;

final class HolderRunnable implements Runnable {
   final TaskRunner.TaskHolder holder;

   HolderRunnable(TaskRunner.TaskHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void run() {
      TaskRunner.TaskHolder holder = this.holder;
      LayerHelper.setLayerType(holder.target, 0, null);
   }
}
