/*
 * Supplies a fragment's view to TransitionHelper. The owner is stored alongside, but getView reads
 * only the fragment.
 */
package app.core;

import android.view.View;

final class FragmentViewSource implements TransitionHelper.ViewSource {
   final BaseFragment fragment;
   final FragmentOwner owner;

   FragmentViewSource(FragmentOwner owner, BaseFragment fragment) {
      this.owner = owner;
      this.fragment = fragment;
   }

   @Override
   public final View getView() {
      return this.fragment.getView();
   }
}
