/*
 * Adapts the OrspService binder to IOrspAdapter, and each method forwards to exactly one service
 * call. create builds a caller only when the connected component is LoginService.
 */
package com.telteno.ms.reputation.orsp;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.telteno.ms.reputation.OrspRequest;

import app.core.LoginService;
import app.core.OrspService;

public class OrspCaller implements IOrspAdapter {
    private final OrspService service;

    /**
     * Returns null for a missing class name or any other component, and OrspConnector unbinds when
     * it gets null.
     */
    static OrspCaller create(ComponentName cmp,  IBinder binder) {
        final String name = cmp.getClassName();
        if (name == null)
            return null;

        if (name.equals(LoginService.class.getName()))
            return new OrspCaller(OrspService.OrspServiceStub.asInterface(binder));
        else
            return null;
    }

	private OrspCaller(OrspService service) {
		this.service = service;
	}
	
	@Override
	public final long submitDomain(String domain) throws RemoteException {
		return service.getFileSize(domain);
	}
	
	@Override
	public final void cancel(long transactionId) throws RemoteException {
		service.setTimeoutMillis(transactionId);
	}

    @Override
    public final int sendRequest(long transactionId, String swCategoryId, OrspRequest request) throws RemoteException {
        // Each request gets its own response callback bound to that OrspRequest; 5000 and false
        // are passed through unchanged.
        return service.startScan(transactionId, swCategoryId, 5000, false, new OrspCallback.LightOrspResponseCallback(request));
    }
}
