/*
 * Package-private subclass of ProxyBase that adds no members.
 */
package app.core;

class LegacyBase extends ProxyBase {
}
