package app.core;

/**
 * Generations of mobile networks, numbered from 1.
 */
final class NetworkGeneration {
    static final int UNKNOWN = 1;
    static final int GEN_2G = 2;
    static final int GEN_3G = 3;
    static final int GEN_4G = 4;

    private NetworkGeneration() {
    }
}
