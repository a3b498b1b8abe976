/*
 * Declares the remote reputation operations: open a transaction for a domain, cancel it, and send
 * one categorized request.
 */
package com.telteno.ms.reputation.orsp;

import android.os.RemoteException;

import com.telteno.ms.reputation.OrspRequest;

public interface IOrspAdapter {

    long submitDomain(String domain) throws RemoteException;

    void cancel(long transactionId) throws RemoteException;

    int sendRequest(long transactionId, final String swCategoryId, OrspRequest request) throws RemoteException;
}
