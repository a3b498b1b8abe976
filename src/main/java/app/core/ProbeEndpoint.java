package app.core;

/**
 * One cloud API that the token service is asked to grant, by name and version.
 */
public final class ProbeEndpoint {
    public final String name;
    public final String version;

    public ProbeEndpoint(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
