package app.core;

import java.util.ArrayList;

/**
 * Request statistics: request count, byte counts and per-kind counters.
 */
public class RequestStats2 {
  /** Number of recorded requests */
  long totalCount;
  /** Bytes sent */
  long bytesSent;
  /** Bytes received */
  long bytesReceived;
  /** Values recorded for TYPE_FIRST requests */
  final ArrayList collectedValues = new ArrayList();

  /** Count of TYPE_SECOND requests */
  long firstTypeCount;
  /** Count of TYPE_THIRD requests */
  long thirdTypeCount;

  /**
   * Records the first request, so totalCount starts at 1.
   */
  public RequestStats2(int kind, long bytes, long bytesRecv, long value) {
    this.record(kind, bytes, bytesRecv, value);
  }

  public final void record(int kind, long bytes, long bytesRecv, long value) {
    this.bytesSent += bytes;
    this.bytesReceived += bytesRecv;
    this.totalCount += 1L;
    // Kinds outside 1 to 3 still add to totalCount and the byte counts, but to no per-kind
    // counter.
    switch (kind) {
      default:
        break;
      case RequestKind.TYPE_FIRST:
        // Each TYPE_FIRST request adds one value, so this list grows without limit.
        this.collectedValues.add(Long.valueOf(value));
        break;
      case RequestKind.TYPE_THIRD:
        this.thirdTypeCount += 1L;
        break;
      case RequestKind.TYPE_SECOND:
        this.firstTypeCount += 1L;
        break;
    }
  }

  public static final class RequestKind {
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    private static final int[] valuesArray = new int[] {
      1, 2, 3
    };

    protected RequestKind() {
    }

    /**
     * Returns a copy; changing it leaves valuesArray untouched.
     */
    public static int[] copyValues() {
      return (int[]) valuesArray.clone();
    }
  }
}
