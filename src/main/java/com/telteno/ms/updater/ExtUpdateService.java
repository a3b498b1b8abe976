/*
 * Bound service that lets an outside client register an IExtUpdateCallback over Binder and get
 * back a single update-complete status. registerCallback stores the callback, subscribes this
 * service to UpdaterManagerClient and starts UpdateService with service type 1. The first event
 * with a final status is forwarded, and then the service unsubscribes and drops the callback. Only
 * one callback is held, so a new registration replaces the previous one.
 */
package com.telteno.ms.updater;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import app.core.AppDialogEvent;
import app.core.EventListener;
import app.core.UpdateInfo;
import app.core.UpdateService;

public class ExtUpdateService extends Service implements EventListener {

    /**
     * The stub runs registerCallback on a Binder thread, so mCallback is written from there and
     * read from the main-thread listener callbacks.
     */
    private IExtUpdateManager.Stub binder = new IExtUpdateManager.Stub() {
        @Override
        public final void registerCallback(IExtUpdateCallback callback) {
            // save external callback for further usage
            mCallback = callback;

            // attach to internal update manager client
            UpdaterManagerClient.getInstance().addListener(ExtUpdateService.this);

            // start update service
            Intent intent = new Intent( ExtUpdateService.this, UpdateService.class );
            // Service type 1 is what UpdateService receives from this entry point.
            intent.putExtra("com.telteno.updater.UpdaterService.SERVICE_TYPE", 1);
            startService( intent );
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    IExtUpdateCallback mCallback = null;
    private int mStatus = 1;

    /**
     * Detaching and clearing the callback also happen when the remote call throws, so a dead
     * client ends the session the same way as a live one.
     */
    private void notifyUpdateComplete( int statusCode ) {
        // notify external complete
        if ( mCallback != null ) {
            try {
                mCallback.updateComplete( statusCode );
            } catch ( RemoteException e ) {
                new StringBuilder("mCallback.updateComplete error: ").append(e);
            }
        }

        // detach from internal update manager client
        UpdaterManagerClient.getInstance().removeListener( ExtUpdateService.this );

        // remove saved external callback
        mCallback = null;
    }

    // EventListener to notify external callback...

    @Override
    public final void onMessage(AppDialogEvent evt) {}

    @Override
    public final void onStateChanged(int newState) {
        // State 1 is taken as still running; any other state ends the session with that value.
        if ( newState != 1 )
            notifyUpdateComplete( newState );
    }

    @Override
    public final void onEvent(int status, UpdateInfo info) {
        if ( status != 1 )
            notifyUpdateComplete( status );
    }

    @Override
    public final void onProgress(int stateId) {
        // Unlike the other callbacks, any progress value ends the session.
        notifyUpdateComplete( stateId );
    }

    @Override
    public final void onError( int errorId ) {}

}
