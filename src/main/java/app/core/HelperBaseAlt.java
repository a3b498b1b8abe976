/*
 * Declares a non-final subclass of JsonMatcher, adding no members, that others may extend.
 */
package app.core;

class HelperBaseAlt extends JsonMatcher
{
}
