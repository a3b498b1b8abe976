/*
 * Keeps an encrypted version marker in a private preferences file. The constructor writes the
 * marker through the given encryptor only when the file has no VersionId entry yet. saveVersionId
 * always overwrites the marker with the encrypted value of "1".
 */
package com.telteno.ms.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.ms.cryptography.DataEncryptor;

class ApplicationDataState {

    public ApplicationDataState(MobileSecurityApplication application, DataEncryptor encryptor) {
        this.application = application;
        this.encryptor = encryptor;
        if (application.getSharedPreferences("04112016_001", Context.MODE_PRIVATE)
                .getString("VersionId", null) == null) {
            saveVersionId();
        }
    }
    
    public final void saveVersionId() {
        String data="1";
        String encrypted = encryptor.encrypt(data);
        SharedPreferences settings = application.getSharedPreferences("04112016_001", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("VersionId", encrypted);
        // commit writes synchronously, so the marker is on disk before a later read of the same
        // preferences file.
        editor.commit();
    }

    final MobileSecurityApplication application;
    final DataEncryptor encryptor;
}
