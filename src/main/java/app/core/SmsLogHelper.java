package app.core;

/**
 * The shared handle of the blocked-message log (SmsLogContract.helper); the log's calls are the
 * static ones of SmsLogContract.
 */
public final class SmsLogHelper {

    SmsLogHelper() {
    }
}
