package com.squareup.shared.catalog;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shadow.com.squareup.api.sync.CatalogFeature;

/**
 * Metadata about the storage such as version and supported features.
 */
@ObjectiveCName("CTGStorageMetadata")
public class StorageMetadata {
  private final long version;
  private final List<CatalogFeature> supportedFeatures;

  public StorageMetadata(long version, List<CatalogFeature> supportedFeatures) {
    this.version = version;
    // Wraps without copying, so later changes to the caller's list still show through. Callers
    // cannot modify the list through this class.
    this.supportedFeatures = Collections.unmodifiableList(supportedFeatures);
  }

  public long getVersion() {
    return version;
  }

  public List<CatalogFeature> getSupportedFeatures() {
    return supportedFeatures;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof StorageMetadata)) {
      return false;
    }
    StorageMetadata otherMetadata = (StorageMetadata) other;
    if (version != otherMetadata.version) {
      return false;
    }

    // Handle comparison when one or both is null.  Both must be null to be "equal".
    if (supportedFeatures == null || otherMetadata.supportedFeatures == null) {
      return supportedFeatures == otherMetadata.supportedFeatures;
    }

    // Sort lists before comparison to ensure order is not taken into consideration.
    List<CatalogFeature> featuresCopyA = new ArrayList<>(supportedFeatures);
    // Sorting both copies by feature value means the same features in any order compare equal.
    // Duplicates still count: [A, A, B] does not equal [A, B].
    Collections.sort(featuresCopyA, (a, b) -> a.getValue() - b.getValue());
    List<CatalogFeature> featuresCopyB = new ArrayList<>(otherMetadata.supportedFeatures);
    Collections.sort(featuresCopyB, (a, b) -> a.getValue() - b.getValue());
    return featuresCopyA.equals(featuresCopyB);
  }
}
