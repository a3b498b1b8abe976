/*
 * Turns a remote NRS response into plain values and forwards them to the OrspRequest it was built
 * for. The abstract onResponse gives the shape of that forwarded call: flags, action, wrapped
 * categories and domain.
 */
package com.telteno.ms.reputation.orsp;

import com.telteno.ms.reputation.OrspRequest;
import com.telteno.spapi.OrspNrsTuple;

import app.core.OrspNrsCallback;

public abstract class OrspCallback {
    public abstract void onResponse(int flags,
                                    int action,
                                    OrspConnector.OrspCategoryAdapter[] adapterCategories,
                                    String domain);

    static class LightOrspResponseCallback extends OrspNrsCallback.OrspNrsCallbackStub {
        private OrspRequest request;

        LightOrspResponseCallback(OrspRequest request) {
            this.request = request;
        }

        @Override
        public void QueryNrsResponseReceived(OrspNrsTuple tuple, String[] abuse) {
            String domain = null;
            int flags = 0;
            int action = 0;
            OrspConnector.OrspCategoryAdapter[] adapterCategories = null;

            // A null tuple still reaches the request, as flags 0, action 0 and null domain and
            // categories, so every response received gets forwarded.
            if (tuple != null) {
                flags = tuple.flags;
                action = tuple.action;
                domain = tuple.domain;

                // A null or empty category array becomes null, not an empty array; a null entry
                // becomes an adapter with name null and value -1.
                if (tuple.cats != null && 0 < tuple.cats.length) {
                    adapterCategories = new OrspConnector.OrspCategoryAdapter[tuple.cats.length];
                    for (int i = 0; i < tuple.cats.length; i++) {
                        adapterCategories[i] = new OrspConnector.OrspCategoryAdapter(tuple.cats[i]);
                    }
                }

            }
            request.onResponse(flags, action, adapterCategories, domain);

        }
    }
}
