// Stand-in for the ad SDK's mediation app configuration (Google Mobile Ads internals that no
// reachable registry serves); the project only passes it on.
package app.core;

public final class AppConfig {
}
