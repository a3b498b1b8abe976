package app.core;

/**
 * Package-private and adds nothing; all state and behaviour come from StatusHolder.
 */
final class ScanStatusHolder extends StatusHolder {
}
