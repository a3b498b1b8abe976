/*
 * Keeps at most one preloaded browser session, identified by a string key, and hands it out or
 * discards it. acquire creates the session on first use and returns it to later callers with the
 * same key. showPreload detaches the session and returns its controller, while release detaches it
 * and closes it. Each new session schedules its own release on the main-thread handler. take
 * cancels that timer whenever a session is detached, so a shown session is not closed later by the
 * timeout.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telteno.ms.web.WebView;

public final class SessionPreloader {
   public static SessionPreloader instance;
   final Context context;
   public final Handler handler;
   /**
    * Holds at most one session, and is null when none is held.
    */
   private volatile SessionPreloader.Session currentSession;
   final WebViewFactory settings;

   SessionPreloader(Context context) {
      // Sessions are built on the application context rather than the one passed in.
      this.context = context.getApplicationContext();
      this.handler = new Handler(Looper.getMainLooper());
      this.currentSession = null;
      this.settings = new WebViewFactory(context);
   }

   public final SessionPreloader.Session acquire(String key) {
      SessionPreloader.Session session;
      // With no session, a new one is built for this key; a session with the same key is reused. A
      // session for another key yields null, so holding "a" and asking for "b" returns null.
      if(this.currentSession == null) {
         this.currentSession = new SessionPreloader.Session(key);
         WebViewTimersControl timersControl = WebViewTimersControl.getInstance();
         BrowserTab tabInfo = this.currentSession.controller.tabInfo;
         WebView view;
         if(tabInfo == null) {
            view = null;
         } else {
            view = tabInfo.webView;
         }

         timersControl.pausedByHost = true;
         // Debug message is built but never logged
         (new StringBuilder()).append("Resuming webview timers, view=").append((Object)view);
         if(view != null) {
            view.resumeTimers();
         }

         session = this.currentSession;
      } else if(this.currentSession.key.equals(key)) {
         session = this.currentSession;
      } else {
         session = null;
      }

      return session;
   }

   /**
    * Detaches the current session only when its key matches, then cancels its pending expiry so
    * the timeout cannot release it later. Returns null otherwise.
    */
   private SessionPreloader.Session take(String key) {
      SessionPreloader.Session session = null;
      if(this.currentSession != null && this.currentSession.key.equals(key)) {
         session = this.currentSession;
         this.currentSession = null;
      }

      if(session != null) {
         session.owner.handler.removeCallbacks(session.expiryTask);
      }

      return session;
   }

   public final void release(String key) {
      Session session = this.take(key);
      if(session != null) {
         WebViewTimersControl timersControl = WebViewTimersControl.getInstance();
         WebView view;
         if(session == null) {
            view = null;
         } else {
            BrowserTab tabInfo = session.controller.tabInfo;
            if(tabInfo == null) {
               view = null;
            } else {
               view = tabInfo.webView;
            }
         }

         // pausedByHost is cleared before pauseTimers is called with the session's view, which may
         // be null.
         timersControl.pausedByHost = false;
         timersControl.pauseTimers(view);
         session.controller.close();
      }

   }

   public final SessionController showPreload(String key) {
      Session session = this.take(key);
      // Debug message is built but never logged
      (new StringBuilder()).append("Showing preload session ").append(key).append("=").append((Object)session);
      SessionController controller;
      if(session == null) {
         controller = null;
      } else {
         controller = session.controller;
      }

      return controller;
   }

   public final class Session {
      public final SessionExpiry expiryTask = new SessionExpiry(this);
      final String key;
      public final SessionController controller;
      final SessionPreloader owner;

      public Session(String key) {
         this.owner = SessionPreloader.this;
         this.key = key;
         this.controller = new SessionController(new BrowserTab(new ViewContext(SessionPreloader.this.context), SessionPreloader.this.settings.createWebView(false)));
         // Release the preloaded session after 30 seconds unless it is taken before
         SessionPreloader.this.handler.removeCallbacks(this.expiryTask);
         SessionPreloader.this.handler.postDelayed(this.expiryTask, 30000L);
      }
   }
}
