/*
 * Computes an immutable summary of one catalog sync: object counts, durations, and
 * objects-per-second rates, all derived once in the constructor.
 */
package com.squareup.shared.catalog.logging;

import com.google.j2objc.annotations.ObjectiveCName;

@ObjectiveCName("CTGCatalogSyncMetrics")
public class CatalogSyncMetrics {
  public final boolean initialSync;
  public final int numberOfObjects;
  public final int numberOfObjectsUpdated;
  public final int numberOfObjectsDeleted;
  public final long totalDurationMs;
  public final int totalObjectsPerSecond;
  public final long databaseDurationMs;
  public final int databaseObjectsPerSecond;

  public static final int MIN_NUMBER_OF_OBJECTS_FOR_LARGE_SYNC_EVENT = 5000;
  public static final int MIN_NUMBER_OF_OBJECTS_FOR_INCREMENTAL_SYNC_EVENT = 1000;

  public CatalogSyncMetrics(boolean initialSync, int numberOfObjectsUpdated,
      int numberOfObjectsDeleted, long totalDurationMs, long databaseDurationMs) {
    this.initialSync = initialSync;
    // The total counts updated and deleted objects together, and both rates below are based on it.
    this.numberOfObjects = numberOfObjectsUpdated + numberOfObjectsDeleted;
    this.numberOfObjectsUpdated = numberOfObjectsUpdated;
    this.numberOfObjectsDeleted = numberOfObjectsDeleted;
    this.totalDurationMs = totalDurationMs;
    this.totalObjectsPerSecond = objectsPerSecond(numberOfObjects, totalDurationMs);
    this.databaseDurationMs = databaseDurationMs;
    this.databaseObjectsPerSecond = objectsPerSecond(numberOfObjects, databaseDurationMs);
  }

  private int objectsPerSecond(int numberOfObjects, long durationMs) {
    // Divides by the duration in seconds as a double and truncates, e.g. 2500 objects in 1250 ms
    // gives 2500 / 1.25 = 2000. A zero duration gives Infinity, which the cast turns into
    // Integer.MAX_VALUE, or NaN when the count is also zero, which casts to 0.
    return (int) (numberOfObjects / (durationMs / 1000.0));
  }
}
