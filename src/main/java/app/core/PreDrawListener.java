/*
 * A one-shot pre-draw hook that adjusts transition state just before the next frame is drawn. It
 * removes the listed targets from the enter, exit and shared transitions. It then sets transition
 * names back on views and stops excluding the listed views from excludeTransition. All state is
 * captured in the constructor, and the listener unregisters itself on its first call.
 */
package app.core;

import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   final View anchorView;
   final ArrayList enterTargets;
   final Transition enterTransition;
   final ArrayList excludedViews;
   final Transition excludeTransition;
   final View excludedView;
   final ArrayList exitTargets;
   final Transition exitTransition;
   final ArrayList sharedTargets;
   final Transition sharedTransition;
   final Map transitionNames;

   PreDrawListener(View anchorView, Transition enterTransition, ArrayList enterTargets, Transition exitTransition, ArrayList exitTargets, Transition sharedTransition, ArrayList sharedTargets, Map transitionNames, ArrayList excludedViews, Transition excludeTransition, View excludedView) {
      this.anchorView = anchorView;
      this.enterTransition = enterTransition;
      this.enterTargets = enterTargets;
      this.exitTransition = exitTransition;
      this.exitTargets = exitTargets;
      this.sharedTransition = sharedTransition;
      this.sharedTargets = sharedTargets;
      this.transitionNames = transitionNames;
      this.excludedViews = excludedViews;
      this.excludeTransition = excludeTransition;
      this.excludedView = excludedView;
   }

   @Override
   public final boolean onPreDraw() {
      // The listener is removed before anything else, so this work runs on one pre-draw pass only,
      // even if a later step throws.
      this.anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
      // Any of the three transitions may be null; each one is skipped on its own.
      if(this.enterTransition != null) {
         TransitionHelper.removeTargets(this.enterTransition, this.enterTargets);
      }

      if(this.exitTransition != null) {
         TransitionHelper.removeTargets(this.exitTransition, this.exitTargets);
      }

      if(this.sharedTransition != null) {
         TransitionHelper.removeTargets(this.sharedTransition, this.sharedTargets);
      }

      // Keys are transition names and values are the views that receive them. For example, an
      // entry "hero" -> imageView gives imageView the name "hero".
      Iterator iterator = this.transitionNames.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         View view = (View)entry.getValue();
         String name = (String)entry.getKey();
         view.setTransitionName(name);
      }

      // excludeTarget(view, false) stops excluding each listed view. excludeTransition must be
      // non-null even when excludedViews is empty, because excludedView is handled after the loop.
      int count = this.excludedViews.size();

      for(int i = 0; i < count; ++i) {
         Transition transition = this.excludeTransition;
         View view = (View)this.excludedViews.get(i);
         transition.excludeTarget(view, false);
      }

      Transition transition = this.excludeTransition;
      View view = this.excludedView;
      transition.excludeTarget(view, false);
      // Returning true lets the current draw go ahead.
      return true;
   }
}
