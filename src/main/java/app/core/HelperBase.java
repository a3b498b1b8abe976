/*
 * Declares a final subclass of JsonMatcher with no members of its own.
 */
package app.core;

final class HelperBase extends JsonMatcher
{
}
