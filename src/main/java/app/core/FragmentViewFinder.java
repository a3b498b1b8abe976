/*
 * Looks up child views by id inside a BaseFragment's view, and reports whether that fragment has a
 * view yet.
 */
package app.core;

import android.view.View;

final class FragmentViewFinder extends ViewFinder {
   final BaseFragment fragment;

   FragmentViewFinder(BaseFragment fragment) {
      super();
      this.fragment = fragment;
   }

   @Override
   public final View findView(int id) {
      // A lookup before the fragment's view exists throws. Callers can check hasView first to
      // avoid the exception.
      if(this.fragment.view == null) {
         throw new IllegalStateException("Fragment does not have a view");
      } else {
         return this.fragment.view.findViewById(id);
      }
   }

   @Override
   public final boolean hasView() {
      boolean result;
      if(this.fragment.view != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
