/*
 * Empty subclass of JsonMatcher that adds no members of its own.
 */
package app.core;

class ProxyBase extends JsonMatcher {
}
