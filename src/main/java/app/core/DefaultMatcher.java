package app.core;

/**
 * The matcher used for a "matches" type that no matcher is registered for.
 */
final class DefaultMatcher extends JsonMatcher {
}
