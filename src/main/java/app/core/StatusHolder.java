package app.core;

/** Base of the scan status holders; ScanStatusHolder is the only kind and no file reads it. */
class StatusHolder {
}
