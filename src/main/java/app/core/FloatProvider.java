/*
 * Supplies one float value on demand through a single getter.
 */
package app.core;

public interface FloatProvider
{
    float getValue();
}
