/*
 * Holds one enabled flag; both constructors set it false, ignoring the byte argument.
 */
package app.core;

public final class SmsFilterResult {
  public boolean enabled;

  public SmsFilterResult() {
    enabled = false;
  }

  public SmsFilterResult(byte b) {
    enabled = false;
  }
}
