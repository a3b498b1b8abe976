/*
 * Tracks one URL query from the client's callback through the lookup. onResponse records the
 * outcome and then notifies the RequestListener, which decides whether the answer is still wanted.
 */
package com.telteno.ms.reputation;

import com.telteno.ms.reputation.orsp.OrspCallback;
import com.telteno.ms.reputation.orsp.OrspConnector;

import java.util.HashSet;

public class OrspRequest extends OrspCallback {
   private final OrspRequest.RequestListener listener;
   final IRequestCallback callback;
   final String url;
   int status;
   int level;
   String info;
   volatile boolean cancelled = false;
   HashSet<String> flaggedCategories;

   OrspRequest(OrspRequest.RequestListener listener, IRequestCallback cb, String url) {
      this.listener = listener;
      this.callback = cb;
      this.url = url;
      // Status 0 means no answer yet, and level -1 means no level was reported;
      // OrspRuleHelper.classifyRequest treats -1 as its own case.
      this.status = 0;
      this.level = -1;
      this.info = null;
   }

   /**
    * Copies only the listener, callback and URL, giving a fresh unanswered request with cancelled
    * set to false; OrspRequester uses it to requeue work.
    */
   OrspRequest(OrspRequest request) {
      this(request.listener, request.callback, request.url);
   }

   @Override
   public final void onResponse(int status, int level, OrspConnector.OrspCategoryAdapter[] items, String detail) {
      // Status becomes nonzero even for a cancelled request, but a cancelled one returns before
      // the listener is told, so its answer is dropped.
      this.status = 1;
      if(this.cancelled) {
         return;
      }

      this.info = detail;
      this.status = OrspRuleHelper.getInstance().mapFlagsToAction(status);
      if(this.status == 0) {
         this.level = level;
         // Flagged categories are gathered only in strict mode, for levels other than 1 and 2, and
         // only from items whose value is exactly 100.
         if(this.level != 2 && this.level != 1) {
            if(OrspRuleHelper.getInstance().isStrictMode() && items != null) {
               this.flaggedCategories = new HashSet<>();

               for(int aix = 0; aix < items.length; ++aix) {
                  if(items[aix].value == 100) {
                     this.flaggedCategories.add(items[aix].name);
                  }
               }
            }
         }
      }

      if(this.listener != null) {
         this.listener.onRequestComplete(this);
      }

   }

   interface RequestListener {
      void onRequestComplete(OrspRequest request);
   }
}
