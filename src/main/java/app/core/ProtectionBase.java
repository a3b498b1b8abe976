package app.core;

/**
 * Base of the protection parts.
 */
abstract class ProtectionBase {
}
