/*
 * Package-private subclass of JsonMatcher that adds no members of its own.
 */
package app.core;

final class PlaceholderAlias extends JsonMatcher {
}
