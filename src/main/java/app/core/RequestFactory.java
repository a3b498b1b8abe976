/*
 * Builds a ConnectionHolder by passing all five arguments straight to its constructor, unchanged.
 */
package app.core;

import java.net.URL;
import java.util.HashMap;

public final class RequestFactory {
  public static ConnectionHolder createRequest(final URL url, final int n, final String s, final HashMap hashMap, final String s2) {
    return new ConnectionHolder(url, n, s, hashMap, s2);
  }
}
