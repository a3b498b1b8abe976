/*
 * Declares the two operations local statistics code exposes: a tracking switch and expiry cleanup.
 */
package com.telteno.ms.tracking.local.businesslogic;

public interface LocalStatsBusinessLogic {
  boolean isTrackingEnabled();

  void clearExpiredStats();
}
