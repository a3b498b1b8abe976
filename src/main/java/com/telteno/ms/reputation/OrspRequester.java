/*
 * Queues URL reputation requests and sends them one at a time from a single worker thread to the
 * OrspCaller. A request moves from the unbounded pending queue into inFlight, which holds at most
 * 20 requests awaiting an answer. Each answer arrives through onRequestComplete, which removes the
 * request and dispatches the result to the client's callback. refresh replaces the rule session
 * and requeues whatever is still in flight as fresh copies, and the shared lock keeps inFlight
 * changes, session changes and sends from interleaving.
 */
package com.telteno.ms.reputation;

import android.os.RemoteException;

import com.telteno.ms.engine.RateAndReviewRequestManager;
import com.telteno.ms.reputation.orsp.IOrspAdapter;
import com.telteno.ms.reputation.orsp.OrspCaller;
import com.telteno.ms.tracking.TrackingHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class OrspRequester implements OrspRequest.RequestListener {
   /**
    * Compared by identity: when the worker takes it from pending it skips it, so enqueuing it only
    * wakes the loop to recheck running.
    */
   final OrspRequest poison = new OrspRequest((OrspRequest.RequestListener)null, (IRequestCallback)null, (String)null);
   final LinkedBlockingQueue<OrspRequest> pending;
   final LinkedBlockingQueue<OrspRequest> inFlight;
   final Object lock;
   private final String tag = "OrspRequester";
   ExecutorService executor;
   OrspRequester.OrspWorkerTask workerTask;
   private final int capacity = 20;

   OrspRequester() {
      this.pending = new LinkedBlockingQueue<OrspRequest>();
      // Bounded to 20 entries; the worker waits up to 20 seconds for room before failing a
      // request.
      this.inFlight = new LinkedBlockingQueue<OrspRequest>(20);
      this.lock = new Object();
   }

   /**
    * Does nothing while a worker exists; otherwise it starts one worker on a new single-thread
    * executor, and the worker builds the first rule session in its constructor.
    */
   final synchronized void start(OrspCaller caller, ArrayList queryDomains) {
      if(this.workerTask != null) {
         return;
      }

      this.inFlight.clear();
      this.executor = Executors.newSingleThreadExecutor();
      this.workerTask = new OrspRequester.OrspWorkerTask(caller, queryDomains);
      this.executor.execute(this.workerTask);
   }

   final synchronized void refresh(ArrayList domains) {
      if(this.workerTask != null) {
         this.workerTask.refreshRules(domains);
      }

   }

   @Override
   public final void onRequestComplete(OrspRequest request) {
      boolean inFlightContains;
      synchronized(this.lock) {
         // Only a request still in flight is dispatched, so requests already removed by
         // refreshRules or by the worker are not answered twice.
         inFlightContains = this.inFlight.remove(request);
      }

      if(inFlightContains) {
         dispatchResponse(request);
      }

   }

   /**
    * Maps the request to an action, sends that action one-way to the client, and then records side
    * effects; a failing callback is ignored so tracking still happens. Requests without a
    * callback, such as poison, are dropped.
    */
   static void dispatchResponse(OrspRequest request) {
      if(request == null) {
         return;
      }

      IRequestCallback cb = request.callback;
      if(cb == null) {
         return;
      }

      int action = OrspRuleHelper.getInstance().classifyRequest(request);

      try {
         cb.onResponse(new RequestResponse(action, request.status, request.url, request.info));
      } catch (Exception e) {
      }

      // Actions 2, 3, 4 and 7 log tracking event 32 with the URL; action 3 also registers a block
      // event.
      switch(action) {
      case 2:
      case 3:
      case 4:
      case 7:
         TrackingHelper.getInstance().trackEvent(32, request.url);
         break;
      default:
         break;
      }

      if(action == 3) {
         RateAndReviewRequestManager.registerBlockEvent();
      }
   }

   class OrspWorkerTask implements Runnable {
      final OrspCaller caller;
      final CountDownLatch finished;
      /**
       * -1 means there is no rule session, and queryStatus then fails requests with -4.
       */
      long sessionId = -1L;
      volatile boolean running;
      private final int queueSize = 20;
      private final int maxRetries = 4;
      private final int timeoutMs = 5000;

      OrspWorkerTask(IOrspAdapter caller, Collection<String> queryDomains) {
         this.running = true;
         this.finished = new CountDownLatch(1);
         this.caller = (OrspCaller)caller;
         this.refreshRules((ArrayList)queryDomains);
      }

      final void refreshRules(ArrayList domains) {
         synchronized(OrspRequester.this.lock) {
            try {
               // The old session is cancelled before a new one is submitted; a RemoteException
               // from either call leaves sessionId at -1.
               if(this.sessionId != -1L) {
                  this.caller.cancel(this.sessionId);
               }

               String rules = OrspRuleHelper.getInstance().buildRuleJson((Collection)domains);
               this.sessionId = this.caller.submitDomain(rules);
            } catch (RemoteException e) {
               this.sessionId = -1L;
            }

            // requests still waiting for an answer are cancelled and queued again as fresh copies
            ArrayList cancelled = new ArrayList();

            for(OrspRequest p : (LinkedBlockingQueue<OrspRequest>)OrspRequester.this.inFlight) {
               // Marking the old object cancelled makes its late onResponse return without
               // notifying the listener.
               p.cancelled = true;
               cancelled.add(new OrspRequest(p));
            }

            OrspRequester.this.inFlight.clear();
            OrspRequester.this.pending.addAll(cancelled);
         }
      }

      @Override
      public void run() {
         while(this.running) {
            OrspRequest req = null;

            int status;
            try {
               req = (OrspRequest)OrspRequester.this.pending.take();
               if(req == OrspRequester.this.poison) {
                  continue;
               }

               // If inFlight stays full for 20 seconds, the request is answered at once with
               // status -4.
               if(!OrspRequester.this.inFlight.offer(req, 20L, TimeUnit.SECONDS)) {
                  req.status = -4;
                  OrspRequester.dispatchResponse(req);
                  continue;
               }

               status = -3;
               synchronized(OrspRequester.this.lock) {
                  // refreshRules may have cleared inFlight and requeued a copy between the offer
                  // and this point. In that case the original is skipped if it was answered or
                  // cancelled, and otherwise it falls through with -3. A request still in flight
                  // is sent, and any nonzero send result takes it back out of inFlight.
                  if(!OrspRequester.this.inFlight.contains(req)) {
                     if(req.status != 0 || req.cancelled) {
                        continue;
                     }
                  } else if((status = this.queryStatus(req)) != 0) {
                     OrspRequester.this.inFlight.remove(req);
                  }
               }

               // Dispatch happens outside the lock; status 0 means the answer will come later
               // through onRequestComplete.
               if(status != 0) {
                  req.status = status;
                  OrspRequester.dispatchResponse(req);
               }
            } catch (InterruptedException e) {
               if(req != null) {
                  req.status = -4;
                  OrspRequester.dispatchResponse(req);
               }
            }
         }

         this.finished.countDown();
      }

      /**
       * Sends only while running with a live session and returns the caller's result, or -1 if the
       * send throws; otherwise it returns -4 when there is no session and -3 when stopped.
       */
      private int queryStatus(OrspRequest request) {
         int status = 0;
         if(this.running && this.sessionId != -1L) {
            try {
               status = -1;
               status = this.caller.sendRequest(this.sessionId, request.url, request);
            } catch (RemoteException e) {
            }
         } else if(this.sessionId == -1L) {
            status = -4;
         } else if(!this.running) {
            status = -3;
         }

         return status;
      }
   }
}
