/*
 * Runs on a thread to write a byte array to a file-descriptor stream as a length prefix followed
 * by the bytes, then closes the stream. An IOException while writing is logged through
 * BillingLog's preferences and not rethrown. Errors while closing are ignored. Any other throwable
 * closes the stream and is then rethrown.
 */
package app.core;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.ads.internal.request.LargeParcelTeleporter;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ParcelWriter - Writes a length-prefixed byte array to the output stream
 */
public final class ParcelWriter implements Runnable {
    private LargeParcelTeleporter teleporter;
    private ParcelFileDescriptor.AutoCloseOutputStream output;
    private byte[] data;

    public ParcelWriter(LargeParcelTeleporter hunk, ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream,
                        byte[] bOut) {
        teleporter = hunk;
        output = autoCloseOutputStream;
        data = bOut;
    }

    @Override
    public final void run() {
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(output);
            try {
                // writeInt writes four big-endian bytes, so a 10-byte array goes out as 00 00 00
                // 0A followed by the 10 bytes, telling the reader how much to read.
                dataOutputStream.writeInt(data.length);
                dataOutputStream.write(data);
                if (dataOutputStream != null) {
                    try {
                        // Closing the DataOutputStream also closes the wrapped output, and through
                        // it the file descriptor.
                        dataOutputStream.close();
                        return;
                    } catch (IOException e2) {
                        return;
                    }
                } else if (output != null) {
                    try {
                        output.close();
                        return;
                    } catch (IOException e3) {
                        return;
                    }
                } else {
                    return;
                }
            } catch (IOException e4) {
                // The write failure is logged instead of thrown, and the stream is still closed
                // below so the descriptor is released.
                BillingLog.getPreferences().logException(e4);
                if (dataOutputStream == null && output != null) {
                    try {
                        output.close();
                    } catch (IOException e5) {
                    }
                } else if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                        return;
                    } catch (IOException e6) {
                        return;
                    }
                } else {
                    return;
                }
            }
        } catch (Throwable th) {
            // Any other throwable closes the stream the same way before it is rethrown.
            if (dataOutputStream == null && output != null) {
                try {
                    output.close();
                } catch (IOException e7) {
                }
            } else if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e8) {
                }
            }
            throw th;
        }
    }
}
