package app.core;

import java.util.ArrayList;

/**
 * Counters of the token service requests made during one file scan.
 */
public final class ConnectionStats {
    public final ArrayList statusCodes = new ArrayList();
    public long requests;
    public long successes;
    public long failures;
    public long bytesReceived;
    public long bytesSent;
    public long latency;
    public long idleTime;

    public ConnectionStats(ArrayList codes, long requests, long successes, long failures, long received, long sent, long latency, long idle) {
        update(codes, requests, successes, failures, received, sent, latency, idle);
    }

    public void update(ArrayList codes, long requests, long successes, long failures, long received, long sent, long latency, long idle) {
        statusCodes.addAll(codes);
        this.requests += requests;
        this.successes += successes;
        this.failures += failures;
        this.bytesReceived += received;
        this.bytesSent += sent;
        this.latency += latency;
        this.idleTime += idle;
    }
}
