/*
 * Runnable posted as a session's timeout; when it fires, it releases that session by key through
 * its owning preloader.
 */
package app.core;

public final class SessionExpiry implements Runnable {
   private SessionPreloader.Session session;

   SessionExpiry(SessionPreloader.Session session) {
      this.session = session;
   }

   @Override
   public final void run() {
      this.session.owner.release(this.session.key);
   }
}
