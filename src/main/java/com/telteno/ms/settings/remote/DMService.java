/*
 * Bound service that hands out the IDMService binder. Each submitXml call is checked against
 * RemoteSettingsPolicy and, when allowed, forwarded to RemoteSettingsService with its XML text and
 * request id as intent extras.
 */
package com.telteno.ms.settings.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.RemoteSettingsPolicy;

public class DMService extends Service {
    private final IDMService.Stub binder = new IDMService.Stub() {
        @Override
        public final void submitXml(String xmlContent, int requestId) {
            // When the policy does not allow it, the XML is dropped and the caller receives no
            // error.
            if (!RemoteSettingsPolicy.getInstance().isAllowed()) {
                return;
            }
            Intent intent = new Intent(DMService.this, RemoteSettingsService.class);
            intent.putExtra("rss.extra.xml_content", xmlContent);
            intent.putExtra("rss.extra.request_id", requestId);
            DMService.this.startService(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
