package app.core;

/**
 * The ad service's controller of one interstitial ad.
 */
public interface AdController {
}
