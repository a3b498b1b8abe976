package app.core;

/**
 * Maps a NetworkGeneration, less one, to the number of its label.
 */
final class NetworkGenerationMapping {
    static final int[] ordinals = {
            NetworkGeneration.UNKNOWN, NetworkGeneration.GEN_2G, NetworkGeneration.GEN_3G, NetworkGeneration.GEN_4G};

    private NetworkGenerationMapping() {
    }
}
